/*
 * Sends a GET request to the server's query.php and parses the reply as one JSON object. The base
 * address is fixed once, at class load, from a system property with a built-in default. Every
 * screen and test goes through query, which returns null instead of throwing when the network or
 * the parse fails.
 */
package org.draratra.sirphoenix.asap.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's server: its address, read in this one place, and the GET that its query.php calls take.
 */
public class Api {

    /** The system property asap.server overrides the address, as the tests and the start do. */
    public static final String URL = System.getProperty("asap.server", "http://203.0.113.10/asap/v1/");

    /** Calls query.php with the given parameters; returns the JSON that it answers, or null when it fails. */
    public static JSONObject query(String params) {
        try {
            // params are appended unchanged, so callers must URL-encode values themselves, as the
            // screens do with Uri.encode. The call blocks until the reply is read, and the screens
            // run it in doInBackground.
            HttpURLConnection conn = (HttpURLConnection) new URL(URL + "query.php?" + params).openConnection();
            // A stalled read fails after 10 seconds and a stalled connect after 15, both as
            // IOException, which ends in null.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            StringBuilder buffer = new StringBuilder();
            // getInputStream throws IOException for HTTP error statuses, so those replies also
            // return null. Try-with-resources closes the reader.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line).append("\n");
                }
            }
            // The newlines added between lines are whitespace, which JSON ignores. An empty or
            // non-JSON body throws JSONException and returns null.
            return new JSONObject(buffer.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
