/*
 * Reports an asynchronous request's outcome as a success flag and a JSON reply.
 */
package com.galrira.akoilamp.network;

import org.json.JSONObject;

public interface CustomCallback {
    void completionHandler(boolean isSuccess, JSONObject response);
}
