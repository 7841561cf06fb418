/*
 * Android service that registers the device for push messages on first launch and turns incoming
 * payloads into notifications. onCreate gets GoogleCloudMessaging and, while MyPrefrences reports
 * a first launch, registers on a background task that stores the token and clears the flag.
 * postNotification is static so a broadcast receiver can call it with the received bundle. It
 * posts one notification under a fixed id and then tells a single static listener.
 */
package com.evratra.fbmessenger.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evratra.fbmessenger.R;
import com.evratra.fbmessenger.statics.MyPrefrences;

public class MessageReceivingService extends Service {

    private GoogleCloudMessaging gcm;
    /**
     * Being static, one listener is shared by every caller and kept until it is replaced.
     */
    private static NotificationListener listener;
    @Override
    public void onCreate() {
        super.onCreate();
        gcm = GoogleCloudMessaging.getInstance(getBaseContext());
        // The flag is cleared only after a token is saved, so if an earlier registration failed,
        // the next onCreate tries again.
        boolean needsToRegister = MyPrefrences.isFirstLaunch();
        if (needsToRegister) {
            register();
        }
    }


    protected static void postNotification(Bundle remotePingdata, Context context) {
        if (remotePingdata == null){
            return;
        }

        NotificationCompat.Builder builder = null;
        String type = remotePingdata.getString("type");
        // A bundle without a type key shows nothing and does not reach the listener. Apart from
        // this check, the type value is not used.
        if (type != null) {
            builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setAutoCancel(true);
            builder.setContentTitle(remotePingdata.getString("title"));
            builder.setContentText(remotePingdata.getString("message"));
            Notification notification = builder.build();
            NotificationManager nManager = ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE));
            // Reusing the same id replaces any earlier notification from this method instead of
            // adding another.
            nManager.notify(1137, notification);
            if (listener != null) {
                listener.receivedNotification();
            }
        }

    }

    private void register() {
        new AsyncTask<Object, Object, Object>() {
            String token;
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // Runs inside doInBackground because GCM registration blocks on the network;
                    // the project number comes from string resources.
                    token = gcm.register(getString(R.string.project_number));
                    MyPrefrences.saveRegistrationId(token);
                    MyPrefrences.setIsFirstLaunch(false);
                    Log.i("registrationId", "registration id received");
                } catch (Exception ex) {
                    // Errors are only logged, and doInBackground returns true either way.
                    Log.i("Registration Error", ex.getMessage());
                }
                return true;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
            }
        }.execute(null, null, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    public static void setNotificationListener(NotificationListener listenr) {
        listener = listenr;
    }

    public static interface NotificationListener {
        void receivedNotification();
    }
}
