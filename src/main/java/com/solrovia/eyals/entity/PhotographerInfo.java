/*
 * Per-photographer display texts, title colour and language, with English defaults until they are
 * replaced.
 */
package com.solrovia.eyals.entity;

import android.graphics.Color;

public class PhotographerInfo {

    public String txtSelected = "Selected";
    public String txtAll = "All";
    public String txtAddToCart = "Add to cart";
    public String txtShoppingCart = "Shopping cart";
    public String txtCartNotSaved = "The product was not added to the cart";
    /**
     * {min} and {max} are placeholders for the bounds of the selection range.
     */
    public String txtselectUpFrom = "Select from {min} up to {max} pictures";
    public int titleFontColor = Color.WHITE;
    public String language = "en";

    public boolean isEnglishVersion() {
        // Only the exact code "en" counts; "EN" or "en-US" do not.
        return "en".equals(language);
    }
}
