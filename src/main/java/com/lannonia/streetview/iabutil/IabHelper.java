/*
 * Setup must finish before anything else: until onServiceConnected stores the service, queries and
 * purchases return IABHELPER_NOT_SET_UP. The service reference is shared between the main thread,
 * which sets and clears it, and the inventory thread, which reads it. A purchase is one round
 * trip: launchPurchaseFlow stores the request code and listener, and handleActivityResult consumes
 * them once. dispose undoes the binding and drops any pending purchase.
 */
package com.lannonia.streetview.iabutil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's billing service (API version 3, one-time "inapp" products): binds it in
 * startSetup, asks prices and purchases in queryInventoryAsync and buys through
 * launchPurchaseFlow, whose answer the host activity hands on to handleActivityResult. Listeners
 * are called on the main thread.
 */
public class IabHelper {

    /**
     * Codes the billing service itself returns; any nonzero code is a failure for IabResult.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // Errors found on this side of the service.
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_NOT_SET_UP = -1008;

    /**
     * Passed to every service call. isBillingSupported checks that this version is available for
     * inapp items.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    // The service takes at most this many product ids in one getSkuDetails call.
    private static final int SKUS_PER_QUERY = 20;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Bind and unbind both go through this application context, so no activity is held by the
     * helper.
     */
    private final Context context;
    /**
     * Every listener call from the background inventory thread is posted through this handler, so
     * it runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the main thread writes it (connect, disconnect, dispose) while the
     * inventory thread reads it. The query methods copy it into a local once, so a disconnect
     * during a query cannot turn it null between the check and the call.
     */
    private volatile IInAppBillingService service;
    /**
     * Non-null only while a bind is in place; dispose checks it so it never unbinds a connection
     * that was not made.
     */
    private ServiceConnection serviceConnection;

    /**
     * Set only when the purchase screen actually opens. A non-null purchaseListener marks a
     * purchase in flight that handleActivityResult may answer.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The result normally arrives later, through onServiceConnected. If bindService returns false,
     * the listener is called at once, on the caller's thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A null binder gives a null service, which is reported as billing unavailable and
                // not as an exception.
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                if (service == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service");
                } else {
                    try {
                        // Any code other than 0 becomes a failing result with its own code; for
                        // example, 3 gives "Billing not supported (response: 3)".
                        int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Setup successful" : "Billing not supported");
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed");
                    }
                }
                if (listener != null) {
                    listener.onIabSetupFinished(result);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only clears the service, so later calls return IABHELPER_NOT_SET_UP. The setup
                // listener is not called again.
                service = null;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the bind intent explicit, which bindService requires on recent Android
        // versions, and limits it to the Play Store's service.
        intent.setPackage("com.android.vending");
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // Cleared so that a later dispose does not try to unbind a connection that was never
            // bound.
            serviceConnection = null;
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device"));
            }
        }
    }

    public void dispose() {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        // Everything is nulled, so a second dispose does nothing, and a purchase result arriving
        // afterwards makes handleActivityResult return false.
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * Asks the prices of the given product ids and the user's purchases on a background thread.
     */
    public void queryInventoryAsync(final List<String> skus, final QueryInventoryFinishedListener listener) {
        // Each call starts a new thread with its own Inventory; nothing is shared between
        // concurrent queries except the service reference.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult queryResult;
                try {
                    // Purchases are read first and prices only if that succeeded, so the listener
                    // gets the first failing result.
                    queryResult = queryPurchases(inventory);
                    if (queryResult.isSuccess()) {
                        queryResult = querySkuDetails(skus, inventory);
                    }
                } catch (RemoteException e) {
                    queryResult = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed");
                } catch (JSONException e) {
                    queryResult = new IabResult(IABHELPER_BAD_RESPONSE, "Bad data from billing service");
                }
                final IabResult result = queryResult;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the partly filled inventory is dropped and the listener gets
                        // null, so listeners must check the result first.
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
                    }
                });
            }
        }, "IabHelper inventory").start();
    }

    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        IInAppBillingService billing = service;
        if (billing == null) {
            return new IabResult(IABHELPER_NOT_SET_UP, "Billing not set up");
        }
        // A null token asks for the first page of purchases.
        String continuationToken = null;
        do {
            Bundle answer = billing.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP,
                    continuationToken);
            int response = getResponseCode(answer);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Could not get purchases");
            }
            ArrayList<String> purchaseData = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            if (purchaseData == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "No purchase list");
            }
            for (String data : purchaseData) {
                inventory.addPurchase(new Purchase(data));
            }
            // The service sends a token while more purchases remain. For example, a first call
            // with null returns a token, a second call with that token returns none, and the loop
            // ends after two calls.
            continuationToken = answer.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null && continuationToken.length() > 0);
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchases received");
    }

    private IabResult querySkuDetails(List<String> skus, Inventory inventory) throws RemoteException, JSONException {
        IInAppBillingService billing = service;
        if (billing == null) {
            return new IabResult(IABHELPER_NOT_SET_UP, "Billing not set up");
        }
        // Ids go out in batches of SKUS_PER_QUERY. For example, 45 ids make calls for [0,20),
        // [20,40) and [40,45); an empty list makes no call and succeeds.
        for (int start = 0; start < skus.size(); start += SKUS_PER_QUERY) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList<String>(skus.subList(start, Math.min(skus.size(), start + SKUS_PER_QUERY))));
            Bundle answer = billing.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = getResponseCode(answer);
            // A failing batch stops the loop; details added from earlier batches stay in the
            // inventory, but the caller then discards it.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Could not get prices");
            }
            ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
            if (details == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "No price list");
            }
            for (String json : details) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory received");
    }

    /**
     * Opens the store's purchase screen for sku. The host activity must pass its onActivityResult
     * to handleActivityResult, which reports to the listener.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        IabResult failure;
        try {
            if (service == null) {
                failure = new IabResult(IABHELPER_NOT_SET_UP, "Billing not set up");
            } else {
                Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
                int response = getResponseCode(answer);
                PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
                if (response != BILLING_RESPONSE_RESULT_OK || buyIntent == null) {
                    failure = new IabResult(response, "Unable to buy " + sku);
                } else {
                    // Both are stored before the screen starts, so handleActivityResult can match
                    // the result when the activity forwards it.
                    purchaseRequestCode = requestCode;
                    purchaseListener = listener;
                    activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
            }
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed");
        } catch (IntentSender.SendIntentException e) {
            // The screen never opened, so the pending listener is dropped and the failure is
            // reported directly below instead.
            purchaseListener = null;
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Could not open the purchase screen");
        }
        // Every failure path reports synchronously, on the caller's thread, with no purchase.
        if (listener != null) {
            listener.onIabPurchaseFinished(failure, null);
        }
    }

    /**
     * Returns false when the result is not the purchase screen's; otherwise reports the purchase
     * (or why there is none) to the purchase listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A false return tells the host activity the result is not a purchase result and is its
        // own to handle.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so each purchase is reported once, and a new purchase
        // that the listener starts is not wiped out afterwards.
        purchaseListener = null;

        // Missing result data counts as a bad response; otherwise the code comes from the extras.
        int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // Success needs all three: the activity reported OK, the service code is 0, and purchase
        // data is present.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                listener.onIabPurchaseFinished(new IabResult(response, "Purchase successful"), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data"), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled screen is reported as user-cancelled whatever response code the data
            // carried.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase cancelled"), null);
        } else {
            Log.w(getClass().getName(), "Purchase failed, result " + resultCode + ", response " + response);
            // A service code of 0 here would read as success, so it is replaced. For example,
            // RESULT_OK with code 0 but no purchase data is reported as IABHELPER_BAD_RESPONSE.
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
                    ? IABHELPER_BAD_RESPONSE : response, "Purchase failed"), null);
        }
        return true;
    }

    /**
     * The service sends its response code as an int, or as a long on some versions; a missing
     * code means OK.
     */
    private static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // A long is narrowed with intValue; any non-number value, such as a String, maps to
        // IABHELPER_BAD_RESPONSE.
        return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }
}
