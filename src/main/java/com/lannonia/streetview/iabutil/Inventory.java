/*
 * Filled by IabHelper's background query through the package-private add methods, then handed to
 * callers to read. Each map keeps one entry per product id.
 */
package com.lannonia.streetview.iabutil;

import java.util.HashMap;
import java.util.Map;

/**
 * Prices of the queried products and the user's purchases, both by product id.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /**
     * Returns null for a product the service did not list.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /**
     * True only for product ids that came back in the service's purchase list.
     */
    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    void addSkuDetails(SkuDetails details) {
        // A later entry with the same product id replaces the earlier one.
        skuDetails.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
