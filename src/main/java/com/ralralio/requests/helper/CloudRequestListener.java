/*
 * Receives a request's result, or its exception and whether a retry follows.
 */
package com.ralralio.requests.helper;

public interface CloudRequestListener {


    void finishedRequest(Object resultObject);

    void failed(Exception e, boolean isRetrying);


}
