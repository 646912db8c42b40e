/*
 * Runs each request on a background thread with a new AsyncTask, then passes the whole body, or an
 * empty string after an IOException, to the activity's handleResponse. baseUrl is read at each
 * call, so set it before get.
 */
package com.poc.justamap;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches baseUrl + query off the UI thread and hands the body to the activity's handleResponse
 * on the UI thread. When the fetch fails, handleResponse gets an empty body.
 */
public class HtmlLoader {

    private static final String TAG = "HtmlLoader";

    /**
     * Left empty, the query alone is the URL.
     */
    public String baseUrl = "";
    private final BaseActivity activity;

    public HtmlLoader(BaseActivity activity) {
        this.activity = activity;
    }

    public void get(String query) {
        // A new task is needed for each call, since an AsyncTask instance can execute only once.
        new GetTask().execute(baseUrl + query);
    }

    private class GetTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    // The "\\A" delimiter makes the whole stream one token, and an empty body has
                    // no token, hence the "".
                    Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                    return scanner.hasNext() ? scanner.next() : "";
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                // MalformedURLException is an IOException too, so a bad URL also ends here and
                // yields "".
                Log.e(TAG, "Could not fetch " + urls[0] + ": " + e);
                return "";
            }
        }

        @Override
        protected void onPostExecute(String body) {
            activity.handleResponse(body);
        }
    }
}
