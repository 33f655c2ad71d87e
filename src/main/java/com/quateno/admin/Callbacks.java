package com.quateno.admin;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * Implemented by every screen that sends requests through GetRequest, PostRequest or HeadRequest.
 */
public interface Callbacks {

    /** Called on the main thread before the request is sent. */
    void preexecute(String url);

    /** Called on the background thread with every response received, whatever its status. */
    void processResponse(HttpResponse response, String url);

    /** Called on the main thread: the url on a 200 response, "failed" otherwise. */
    void postexecute(String url, int status);

    /** Called by PostRequest to set the body of the request; the returned HttpPost is sent. */
    HttpPost preparePostData(String url, HttpPost httpPost);
}
