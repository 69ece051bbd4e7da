// Stand-in for Google Play billing (a billing service that is not rebuilt here); see the README.
// It starts the purchase screen for a result and, when the result comes back, answers unpaid;
// only a test's own call to setAnswerPaid makes it answer paid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;

public class PlayBilling {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(boolean paid);
    }

    private static boolean answerPaid = false;

    private int pendingRequestCode;
    private OnPurchaseFinishedListener pendingListener;

    /** For tests only: whether a purchase that comes back OK counts as paid. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnPurchaseFinishedListener listener, String developerPayload) {
        pendingRequestCode = requestCode;
        pendingListener = listener;
        Intent intent = new Intent(ACTION_PURCHASE);
        intent.putExtra("sku", sku);
        intent.putExtra("developerPayload", developerPayload);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Returns false for a result that is not the pending purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        OnPurchaseFinishedListener listener = pendingListener;
        pendingListener = null;
        listener.onPurchaseFinished(answerPaid && resultCode == Activity.RESULT_OK);
        return true;
    }
}
