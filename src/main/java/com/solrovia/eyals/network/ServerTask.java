/*
 * Base of the server calls: it runs one HTTP request off the main thread and hands the parsed
 * answer back on the main thread. onPreExecute may open a spinner. doInBackground builds the URL
 * from server_url plus the subclass's path and sends the body, if there is one. onPostExecute
 * closes the spinner before calling the subclass's onAnswer, where a null answer stands for every
 * failure.
 */
package com.solrovia.eyals.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrovia.eyals.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * One call to the shop server at R.string.server_url: sends the body, if any, as JSON and hands
 * the JSON answer to onAnswer, or null when the call fails or the server answers anything but 200.
 */
abstract class ServerTask extends AsyncTask<Void, Void, JSONObject> {

    private final Context mContext;
    private final String mPath;
    private final JSONObject mBody;
    private final boolean mShowProgress;
    private ProgressDialog mProgressDialog;

    ServerTask(Context context, String path, JSONObject body, boolean showProgress) {
        mContext = context;
        mPath = path;
        mBody = body;
        mShowProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        if (mShowProgress) mProgressDialog = ProgressDialog.show(mContext, null, null, true);
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mContext.getString(R.string.server_url) + mPath).openConnection();
            if (mBody != null) {
                // Asking for the output stream turns the default GET into a POST; without a body
                // the call stays a GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.getOutputStream().write(mBody.toString().getBytes("UTF-8"));
            }
            // Only 200 counts as success; a 201 or 204 is treated like a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body at once.
            return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        if (mProgressDialog != null) mProgressDialog.dismiss();
        onAnswer(answer);
    }

    abstract void onAnswer(JSONObject answer);
}
