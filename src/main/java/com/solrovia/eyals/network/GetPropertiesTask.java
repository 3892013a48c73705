/*
 * Loads a product's options, option prices, colour and starting price from
 * products/<id>/properties and turns the JSON into the entity types. A failed call ends silently.
 * Missing parts arrive as empty lists, a null colour or a NaN price.
 */
package com.solrovia.eyals.network;

import android.content.Context;

import com.solrovia.eyals.entity.ColorItem;
import com.solrovia.eyals.entity.OptionInfo;
import com.solrovia.eyals.entity.OptionPriceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Fetches a product's properties; the listener hears only a good answer. */
public class GetPropertiesTask extends ServerTask {

    public interface OnGetPropertieslistener {
        void onResponse(ArrayList<OptionInfo> options, ArrayList<OptionPriceInfo> optionPrices, ColorItem color, double startPrice);
    }

    private final OnGetPropertieslistener mListener;

    public GetPropertiesTask(Context context, long productId, boolean showProgress, OnGetPropertieslistener listener) {
        super(context, "products/" + productId + "/properties", null, showProgress);
        mListener = listener;
    }

    @Override
    void onAnswer(JSONObject answer) {
        if (answer == null) return;
        ArrayList<OptionInfo> options = new ArrayList<>();
        JSONArray array = answer.optJSONArray("options");
        // The null check covers an answer without the key, which then yields an empty list rather
        // than an error.
        for (int i = 0; array != null && i < array.length(); i++) options.add(new OptionInfo(array.optJSONObject(i)));
        ArrayList<OptionPriceInfo> optionPrices = new ArrayList<>();
        array = answer.optJSONArray("optionPrices");
        for (int i = 0; array != null && i < array.length(); i++) optionPrices.add(new OptionPriceInfo(array.optJSONObject(i)));
        JSONObject color = answer.optJSONObject("color");
        // optDouble gives NaN, not 0, when startPrice is absent or not a number.
        mListener.onResponse(options, optionPrices, color == null ? null : new ColorItem(color), answer.optDouble("startPrice"));
    }
}
