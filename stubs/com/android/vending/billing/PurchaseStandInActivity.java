// Stand-in for Google Play's purchase screen (what a buy intent from the billing service opens).
// Nobody can pay here: it closes at once as cancelled, unless the buy intent from
// InAppBillingStandIn carries a purchase the test itself marked bought.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String purchaseData = getIntent().getStringExtra("INAPP_PURCHASE_DATA");
        Intent answer = new Intent();
        if (purchaseData == null) {
            answer.putExtra("RESPONSE_CODE", InAppBillingStandIn.RESULT_USER_CANCELED);
            setResult(RESULT_CANCELED, answer);
        } else {
            answer.putExtra("RESPONSE_CODE", InAppBillingStandIn.RESULT_OK);
            answer.putExtra("INAPP_PURCHASE_DATA", purchaseData);
            // The signature is empty, where Play's purchase screen returns the purchase data
            // signed with its key.
            answer.putExtra("INAPP_DATA_SIGNATURE", "");
            setResult(RESULT_OK, answer);
        }
        finish();
    }
}
