/*
 * Turns device orientation angles into four coarse states. Each onOrientationChanged stores the
 * raw angle for getOrientation. If that angle lies within 30 degrees of 0, 90, 180 or 270, the
 * optional Listener is told the matching state.
 */
package com.evratra.fbmessenger.helpers;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationListener extends OrientationEventListener {

    private static final String TAG = "OrientationListener";
    private int orientation;
    private Listener listener;

    public OrientationListener(Context context) {
        super(context);
    }

    /**
     * Only one listener is held, so setting another replaces it and null stops the reports.
     */
    public void setOrientationListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The angle is stored before the checks, so getOrientation also returns gap angles and -1
        // (ORIENTATION_UNKNOWN) when the device lies flat.
        this.orientation = orientation;
        // orientation is in degrees; angles between the ranges report nothing
        if (isVerticallyNormal(orientation)) {
            if (listener != null) {
                listener.orientationChanged(ORIENTATION.VERTICAL_NORMAL);
            }

        } else if (isVerticallyFlipped(orientation)){
            if (listener != null) {
                listener.orientationChanged(ORIENTATION.VERTICAL_FLIPPED);
            }
        } else if (isHorizontallyNormal(orientation)){
            if (listener != null) {
                listener.orientationChanged(ORIENTATION.HORIZONTAL_NORMAL);
            }
        } else if (isHorizontallyFlipped(orientation)) {
            if (listener != null) {
                listener.orientationChanged(ORIENTATION.HORIZONTAL_FLIPPDED);
            }
        }
    }

    /**
     * Sensor callbacks arrive only between enable() and disable().
     */
    @Override
    public void disable() {
        super.disable();
    }

    @Override
    public void enable() {
        super.enable();
    }

    public int getOrientation() {
        return orientation;
    }

    private boolean isVerticallyNormal(int orientation) {
        // For example, 345 falls in the upper band and 15 in the lower one, and both report
        // VERTICAL_NORMAL, while 45 matches no range.
        return orientation >= 0 && orientation <= 30 || orientation >= 330 && orientation <= 360;
    }

    private boolean isVerticallyFlipped(int orientaion) {
        return orientation >= 150 && orientation <= 210;
    }

    private boolean isHorizontallyNormal(int orientation) {
        // For example, 100 reports HORIZONTAL_NORMAL, while 130 falls in the gap before the 150 to
        // 210 band.
        return orientation >= 60 && orientation <= 120;
    }

    private boolean isHorizontallyFlipped(int orientation) {
        return orientation >= 240 && orientation <= 300;
    }

    public interface Listener {
        public void orientationChanged(ORIENTATION orientation);
    }

    public static enum ORIENTATION {
        VERTICAL_NORMAL, VERTICAL_FLIPPED, HORIZONTAL_NORMAL, HORIZONTAL_FLIPPDED;
    }

}
