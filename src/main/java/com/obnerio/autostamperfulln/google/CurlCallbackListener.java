package com.obnerio.autostamperfulln.google;

/**
 * Callback taking a URL and its data, both as strings.
 */
public interface CurlCallbackListener
{
    //interface definition for callback
    void curlCallBack(String url, String data);
}
