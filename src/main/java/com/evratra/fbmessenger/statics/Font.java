/*
 * Loads the cirqua.ttf typeface from the app's assets, building a new Typeface on every call.
 */
package com.evratra.fbmessenger.statics;

import android.graphics.Typeface;

import com.evratra.fbmessenger.activities.MyApplication;

public class Font {

    public static Typeface getPTRegularFont() {
        return Typeface.createFromAsset(MyApplication.APPLICATION.getAssets(), "cirqua.ttf");
    }
}
