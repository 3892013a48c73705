/*
 * Asks the server for one user's cart by GUID and passes the answer's "items" array on; the
 * request is a GET because no body is sent.
 */
package com.solrovia.eyals.network;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

/** Fetches the items the server holds in a user's cart; the listener hears only a good answer. */
public class GetCartTask extends ServerTask {

    public interface OnGetCartListener {
        void onResponse(JSONArray items);
    }

    private final OnGetCartListener mListener;

    public GetCartTask(Context context, String uguid, boolean showProgress, OnGetCartListener listener) {
        // Uri.encode percent-encodes the GUID, so characters such as & or spaces cannot break the
        // query.
        super(context, "cart?uguid=" + Uri.encode(uguid), null, showProgress);
        mListener = listener;
    }

    @Override
    void onAnswer(JSONObject answer) {
        if (answer != null) mListener.onResponse(answer.optJSONArray("items"));
    }
}
