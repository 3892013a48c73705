/*
 * Posts one cart item as JSON to "cart" and reports to the listener whether it was saved.
 */
package com.solrovia.eyals.network;

import android.content.Context;

import org.json.JSONObject;

/** Sends one cart item; the listener hears whether the server saved it. */
public class SaveProductInCartTask extends ServerTask {

    public interface OnSaveProductInCartListner {
        void OnSaveProductInCart(boolean isSaved);
    }

    private final OnSaveProductInCartListner mListener;

    public SaveProductInCartTask(Context context, JSONObject item, boolean showProgress, OnSaveProductInCartListner listener) {
        super(context, "cart", item, showProgress);
        mListener = listener;
    }

    @Override
    void onAnswer(JSONObject answer) {
        // Unlike the other tasks, this one reports failure too: a failed call and a missing or
        // false "saved" both give false.
        mListener.OnSaveProductInCart(answer != null && answer.optBoolean("saved"));
    }
}
