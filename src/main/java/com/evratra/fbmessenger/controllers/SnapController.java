/*
 * Forwards snap operations to the shared client from MyApplication.APPLICATION: saving or putting
 * a Snap object and uploading a File. Each one answers through a CloudRequestListener instead of a
 * return value.
 */
package com.evratra.fbmessenger.controllers;

import com.evratra.fbmessenger.activities.MyApplication;
import com.ralralio.model.Snap;
import com.ralralio.requests.CloudRequestException;
import com.ralralio.requests.helper.CloudRequestListener;

import java.io.File;
import java.io.IOException;

public class SnapController {

    public void saveSnap(Snap snap, CloudRequestListener listener) throws CloudRequestException {
        MyApplication.APPLICATION.getClient().saveSnap(snap, listener);
    }

    public void uploadSnap(File file, CloudRequestListener listener) throws IOException, CloudRequestException {
        // IOException is declared as well, because the file itself is handed to the client for
        // upload.
        MyApplication.APPLICATION.getClient().uploadSnap(file, listener);
    }

    public void putSnap(Snap snap, CloudRequestListener listener) throws CloudRequestException{
        MyApplication.APPLICATION.getClient().putSnap(snap, listener);
    }
}
