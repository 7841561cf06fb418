/*
 * Forwards keyword requests to the shared client from MyApplication.APPLICATION. It can list all
 * keywords, or fetch animations for one keyword with a limit and scalable and positionable flags,
 * and the results come back through the listener.
 */
package com.evratra.fbmessenger.controllers;

import com.evratra.fbmessenger.activities.MyApplication;
import com.ralralio.requests.CloudRequestException;
import com.ralralio.requests.helper.CloudRequestListener;

public class KeywordController {

    public void getKeywords(CloudRequestListener listener) throws CloudRequestException {
        MyApplication.APPLICATION.getClient().getKeywords(listener);
    }

    public void getAnimationsByKeyword(String keyword, int limit, boolean scalable, boolean positionable, CloudRequestListener listener) throws CloudRequestException {
        MyApplication.APPLICATION.getClient().getAnimationsByKeyword(keyword, limit, scalable, positionable, listener);
    }

}
