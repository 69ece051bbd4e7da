/*
 * Exercises both charge overloads after login. Each refreshes the product catalog from the server
 * and then starts a Google Play purchase intent for result, whose extras carry the sku and a JSON
 * developer payload with the amount and callback info. Results are fed back with receiveResult,
 * and PlayBilling.setAnswerPaid decides whether a result reads as paid. A third case shows that
 * without login the server rejects the token, payments are turned off and no purchase activity
 * starts.
 */
package com.vn4399.ahzs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayBilling;
import com.welvaren.sdk.base.data.DeviceInfoProvider;
import com.welvaren.sdk.base.model.PaymentChannel;
import com.welvaren.sdk.pay.catalog.ProductCatalog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ChargeTest extends AppTestBase {
    @Test
    public void bothChargeFormsRefreshTheCatalogAndEndInGooglePlaysUnpaidAnswer() throws Exception {
        launch();
        login();

        activity.charge("3", 6, "role42", "60 gems", true);
        ShadowActivity.IntentForResult purchase = awaitPurchase();
        // The int overload takes no sku, so the intent carries an empty one; the int 6 shows up in
        // the payload as the string "6.0".
        assertEquals("", purchase.intent.getStringExtra("sku"));
        assertEquals("6.0", payload(purchase).getString("money"));
        assertEquals("role42", payload(purchase).getString("callbackInfo"));
        shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, new Intent());
        // An unpaid answer, which the base set-up arranges with setAnswerPaid(false), arrives as
        // this exact message with a trailing space. The count accumulates over the test, so the
        // second charge expects 2.
        assertEquals(1, count("MainActivity", "purchase failure "));

        activity.charge("3", 0.99f, "role42", "gems", "Hero", "30", "gems_099", true);
        purchase = awaitPurchase();
        assertEquals("gems_099", purchase.intent.getStringExtra("sku"));
        // The float 0.99f appears as "0.99", its short string form.
        assertEquals("0.99", payload(purchase).getString("money"));
        shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, new Intent());
        assertEquals(2, count("MainActivity", "purchase failure "));

        // By now the catalog answer has filled the products per channel, the channel list per
        // country and the device's area code, for example the id 11 for the first Malaysia
        // channel.
        ProductCatalog catalog = ProductCatalog.getInstance();
        assertEquals("4.99USD——500Gems", catalog.getProducts("PayPal")[0].text);
        assertEquals("MyCard 150 Points——300Gems", catalog.getProducts("MyCard_Ingame")[0].text);
        assertEquals("11", ((PaymentChannel) ProductCatalog.channelsFor("Malaysia").get(0)).getId());
        assertEquals("MY", DeviceInfoProvider.getInstance(activity).areaCode);
    }

    @Test
    public void aPaidAnswerReachesTheGame() {
        // Set before launch so it is already in place when the purchase result is handled.
        PlayBilling.setAnswerPaid(true);
        launch();
        login();

        activity.charge("3", 0.99f, "role42", "gems", "Hero", "30", "gems_099", true);
        ShadowActivity.IntentForResult purchase = awaitPurchase();
        shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, new Intent());

        assertEquals(1, count("MainActivity", "purchase success"));
    }

    @Test
    public void aTokenTheServerDidNotIssueTurnsPaymentsOffBeforeGooglePlay() {
        launch();

        // No login first, so the token sent is not one the server issued.
        activity.charge("3", 6, "role42", "60 gems", true);
        waitFor(() -> count("MainActivity", "purchase failure ") == 1);

        assertFalse(ProductCatalog.paymentEnabled);
        // Null here means no purchase intent was started at all.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private void login() {
        activity.login();
        waitFor(() -> activity.isLoginned());
    }

    private ShadowActivity.IntentForResult awaitPurchase() {
        // Polled because the purchase only starts after the catalog request completes.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlayBilling.ACTION_PURCHASE, purchase.intent.getAction());
        return purchase;
    }

    private static JSONObject payload(ShadowActivity.IntentForResult purchase) throws Exception {
        return new JSONObject(purchase.intent.getStringExtra("developerPayload"));
    }
}
