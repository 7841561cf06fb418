/*
 * Passes an event name and an array of ping payloads to the shared client, which reports the
 * outcome through the given listener.
 */
package com.evratra.fbmessenger.controllers;

import com.evratra.fbmessenger.activities.MyApplication;
import com.ralralio.model.PayloadPing;
import com.ralralio.requests.CloudRequestException;
import com.ralralio.requests.helper.CloudRequestListener;

public class PingController {

    public void pingClient(String event, PayloadPing[] pings, CloudRequestListener listener) throws CloudRequestException {
        MyApplication.APPLICATION.getClient().pingClient(event, pings, listener);
    }
}
