/*
 * Forwards animation queries to the shared client from MyApplication.APPLICATION, and the results
 * arrive through the CloudRequestListener rather than as a return value.
 */
package com.evratra.fbmessenger.controllers;

import com.evratra.fbmessenger.activities.MyApplication;
import com.ralralio.requests.CloudRequestException;
import com.ralralio.requests.helper.CloudRequestListener;

import java.util.concurrent.ExecutionException;

public class AnimationController {

    public void getAnimations(int limit, String maxId, String minId, String[] keywords, CloudRequestListener listener ) throws CloudRequestException, InterruptedException, ExecutionException {
        // The client takes keywords before the id bounds, so the arguments are reordered from this
        // method's own signature.
        MyApplication.APPLICATION.getClient().getAnimations(limit, keywords, maxId, minId, listener);
    }


}
