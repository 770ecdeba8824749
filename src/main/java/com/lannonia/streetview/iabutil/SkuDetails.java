/*
 * Parses one entry of the service's details list. Unlike Purchase, missing fields do not throw,
 * because optString leaves them as empty strings; only malformed JSON throws.
 */
package com.lannonia.streetview.iabutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service lists it: its id (a route's purchase id) and its price text.
 */
public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        sku = object.optString("productId");
        price = object.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
