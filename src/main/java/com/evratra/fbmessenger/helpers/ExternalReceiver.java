/*
 * Receives broadcasts that carry push data. When the intent has extras, it logs the tag extra and
 * passes the whole extras bundle to MessageReceivingService.postNotification.
 */
package com.evratra.fbmessenger.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ExternalReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without extras is ignored, so postNotification never gets a null bundle from
        // here.
        if (intent != null && intent.getExtras() != null) {
            Log.i("ExternalReceiver", "onReceive intent");
            Log.i("ExternalReceiver", "onReceive id = " + intent.getExtras().getString("tag"));
            Bundle remotePingdata = intent.getExtras();
            Log.i("ExternalReceiver", "onReceive id extras= " + remotePingdata.getString("tag"));
            intent.getExtras().getString("id");
            intent.getExtras().getString("objectid");
            MessageReceivingService.postNotification(remotePingdata, context);
        }
    }
}
