package com.project.netmodule.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the answer to an ApiRequester request on the main thread. path is the path the request
 * was made with; response is the whole JSON answer, or null when the network failed.
 */
public interface NetCallback {

    /** The server answered with code 0. */
    void onSuccess(String path, JSONObject response) throws JSONException;

    /** The server answered with another code (its data.msg says why), or the network failed. */
    void onFailure(String path, JSONObject response, String message) throws JSONException;
}
