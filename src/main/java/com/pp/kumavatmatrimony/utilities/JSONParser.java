/*
 * Sends blocking HTTP GET and form-encoded POST requests and returns the response body as a UTF-8
 * string. Both methods share the timeouts and readBody, and turn every failure, including a
 * non-2xx status for which getInputStream throws, into a logged null, so callers cannot tell an
 * error status from a lost connection. Calls block, so they must run off the main thread.
 */
package com.pp.kumavatmatrimony.utilities;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class JSONParser {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public JSONParser() {
    }

    // Returns the response body, or null on any failure.
    public String doGetRequest(String url) {
        HttpURLConnection connection = null;
        try {
            // The address must already carry its query string; nothing is appended or encoded
            // here.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("GET");
            return readBody(connection);
        } catch (Exception e) {
            Log.e("JSONParser", "GET failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Posts the params as a UTF-8 form; returns the response body, or null on any failure.
    public String doPostRequest(String url, HashMap<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined in HashMap order, which is unspecified, so the server must not
            // depend on parameter order; an empty map sends an empty body.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                form.append('=');
                // URLEncoder turns spaces into "+", and a null value becomes an empty string, so a
                // key "name" with null is sent as "name=".
                form.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is encoded before connecting so its exact byte length is known;
            // fixed-length mode requires writing exactly that many bytes.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream outputStream = connection.getOutputStream();
            try {
                outputStream.write(body);
            } finally {
                outputStream.close();
            }
            return readBody(connection);
        } catch (Exception e) {
            Log.e("JSONParser", "POST failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String readBody(HttpURLConnection connection) throws Exception {
        InputStream inputStream = connection.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            // The whole body is held in memory and decoded as UTF-8 whatever charset the server
            // declares.
            return bytes.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }
}
