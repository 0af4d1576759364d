/*
 * Opens an HTTP connection, sets the method, user agent and extra headers, and writes a UTF-8
 * body. It then appends the status message to the caller's builder and returns the still-open
 * connection wrapped in MyHttpResponse.
 */
package com.ixtenix.funnetworks.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class RESTClient {

    public enum RequestType {
        POST
    }

    public static MyHttpResponse getResponse(String url, String payload, RequestType requestType, String userAgent,
                                             StringBuilder responseMessage, Integer readTimeoutMillis, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A null timeout becomes 0, which HttpURLConnection treats as no read timeout.
        connection.setReadTimeout(readTimeoutMillis == null ? 0 : readTimeoutMillis);
        connection.setRequestMethod(requestType.name());
        connection.setRequestProperty("User-Agent", userAgent);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        connection.setDoOutput(true);
        // The body is written and its stream closed before getResponseMessage, which waits for the
        // server's reply.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(payload.getBytes(StandardCharsets.UTF_8));
        }
        responseMessage.append(connection.getResponseMessage());
        // Nothing here disconnects, so the caller must call closeConnection.
        return new MyHttpResponse(connection);
    }
}
