/*
 * Reads the whole response of a URL as UTF-8 text and turns it into one JSONObject; any failure is
 * logged under the tag JSONParser together with the URL.
 */
package com.lorroza.movie;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a URL and parses the answer's body as one JSON object.
 */
public class JSONParser {

    /**
     * Returns null when the request or the parsing fails.
     */
    public JSONObject getJSONFromUrl (String url) {
        // Try-with-resources closes the reader, and with it the connection stream, on both the
        // return and the failure path.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"))) {
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            return new JSONObject(body.toString());
        } catch (Exception e) {
            Log.e("JSONParser", "Error fetching " + url, e);
            return null;
        }
    }
}
