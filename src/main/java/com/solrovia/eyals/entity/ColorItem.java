/*
 * Reads a colour choice from server JSON; a missing id becomes 0 and a missing name an empty
 * string.
 */
package com.solrovia.eyals.entity;

import org.json.JSONObject;

public class ColorItem {

    public long id;
    public String name;

    public ColorItem(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name");
    }
}
