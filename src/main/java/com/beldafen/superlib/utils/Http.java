/*
 * Sends a POST with no request body over HttpURLConnection and returns the response body decoded
 * as UTF-8 by SuperLibTools.readText.
 */
package com.beldafen.superlib.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {

    /**
     * POSTs to the URL and returns the body. Throws on a failure or a status outside 2xx.
     */
    public static String httpPost(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Connecting and each read may wait up to 10 000 ms; a timeout surfaces to the caller
            // as an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request and reads the status. 204 passes, while 199 or 300
            // throws before any body is read.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("http status " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return SuperLibTools.readText(in);
            }
        } finally {
            // Runs on every path, including the status exception and read failures.
            connection.disconnect();
        }
    }
}
