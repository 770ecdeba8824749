// Stand-in for Google Play's billing service (what binding the action
// "com.android.vending.billing.InAppBillingService.BIND" in package com.android.vending gives).
// It sells only the products it is told about (addProduct: the routes' purchase ids with a
// price) and owns nothing: every buy intent it hands out opens PurchaseStandInActivity, which
// answers "cancelled". Only a test's own markBought call makes a product owned; an owned product
// is then listed by getPurchases and its buy intent answers with the purchase.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class InAppBillingStandIn extends IInAppBillingService.Stub {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_DEVELOPER_ERROR = 5;

    private static final String TYPE_INAPP = "inapp";

    private final Context context;
    /**
     * Price text by product id.
     */
    private final Map<String, String> products = new LinkedHashMap<String, String>();
    private final Set<String> bought = new LinkedHashSet<String>();

    public InAppBillingStandIn(Context context) {
        this.context = context;
    }

    /**
     * Puts a product on sale, e.g. a route's purchase id with its price text such as "$0.99".
     */
    public synchronized void addProduct(String sku, String price) {
        products.put(sku, price);
    }

    /**
     * For tests only: the user now owns this product.
     */
    public synchronized void markBought(String sku) {
        bought.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // packageName is ignored, so any package counts as supported.
        return apiVersion >= 3 && TYPE_INAPP.equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            String price = products.get(sku);
            if (price != null) {
                details.add(json("productId", sku, "type", TYPE_INAPP, "price", price));
            }
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle answer = new Bundle();
        if (!products.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return answer;
        }
        Intent screen = new Intent(context, PurchaseStandInActivity.class);
        // An owned product gets an OK buy intent that answers with its purchase, whereas Play's
        // getBuyIntent answers RESPONSE_CODE 7, item already owned.
        if (bought.contains(sku)) {
            screen.putExtra("INAPP_PURCHASE_DATA", purchaseJson(packageName, sku, developerPayload));
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        // type and continuationToken are ignored and every owned product comes in one answer, with
        // no INAPP_CONTINUATION_TOKEN for paging as Play can give.
        for (String sku : bought) {
            skus.add(sku);
            data.add(purchaseJson(packageName, sku, ""));
            // Each signature is an empty string, where Play signs each purchase's data with its
            // key.
            signatures.add("");
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    private static String purchaseJson(String packageName, String sku, String developerPayload) {
        return json("orderId", "standin." + sku, "packageName", packageName, "productId", sku,
                "purchaseState", "0", "developerPayload", developerPayload,
                "purchaseToken", "standin:" + packageName + ":" + sku);
    }

    private static String json(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }
}
