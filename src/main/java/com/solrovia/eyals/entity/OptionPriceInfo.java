/*
 * Reads the price of one option from server JSON; a missing optionId gives 0 and a missing price
 * NaN.
 */
package com.solrovia.eyals.entity;

import org.json.JSONObject;

public class OptionPriceInfo {

    public long optionId;
    public double price;

    public OptionPriceInfo(JSONObject json) {
        optionId = json.optLong("optionId");
        price = json.optDouble("price");
    }
}
