/*
 * Callback pair that reports when an adapter starts loading and when it finishes.
 */
package com.evratra.fbmessenger.helpers;

public  interface LoadingAdapterListener {
    void startedLoading();
    void finishedLoading();
}
