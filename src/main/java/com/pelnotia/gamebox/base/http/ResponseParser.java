/*
 * The default parser wraps the whole okhttp Response in an ApiResponse, with no status check of
 * its own.
 */
package com.pelnotia.gamebox.base.http;

import okhttp3.Response;

/**
 * Turns an okhttp answer into an ApiResponse; a request may be given another parser through setParser.
 */
public class ResponseParser {

    public ApiResponse parse(Response response) {
        return new ApiResponse(response);
    }
}
