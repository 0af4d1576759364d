/*
 * Wraps an HttpURLConnection so callers can read its status code and disconnect it when they are
 * done.
 */
package com.ixtenix.funnetworks.util;

import java.io.IOException;
import java.net.HttpURLConnection;

public class MyHttpResponse {

    private final HttpURLConnection connection;

    public MyHttpResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public void closeConnection() {
        connection.disconnect();
    }
}
