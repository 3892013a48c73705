/*
 * Reads one product option from server JSON; a missing id gives 0 and a missing name an empty
 * string.
 */
package com.solrovia.eyals.entity;

import org.json.JSONObject;

public class OptionInfo {

    public long id;
    public String name;

    public OptionInfo(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name");
    }
}
