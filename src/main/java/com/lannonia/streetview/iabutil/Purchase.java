/*
 * Keeps only the productId of the purchase JSON. Malformed JSON or a missing productId makes the
 * constructor throw JSONException.
 */
package com.lannonia.streetview.iabutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product the user owns, read from the purchase data the billing service returns.
 */
public class Purchase {
    private final String sku;

    public Purchase(String purchaseData) throws JSONException {
        sku = new JSONObject(purchaseData).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
