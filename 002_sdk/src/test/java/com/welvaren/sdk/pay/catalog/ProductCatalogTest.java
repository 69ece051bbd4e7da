/*
 * Exercises ProductCatalog's per-channel parsers and ConfigResponseHandler on hand-written
 * pay_list JSON. It checks the resulting ProductItem texts, the static merchant and payment flags,
 * the refresh timer and how often the listener fires. setUp gives each test a fresh catalog with
 * the application context and a listener that counts completions. It also resets the static
 * currency to USD, the product name to Gems and payments to on. Parsers are called directly on an
 * object built by json. answer wraps a pay_list into the code-0 config reply that the handler
 * reads.
 */
package com.welvaren.sdk.pay.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvaren.sdk.base.model.PaymentChannel;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;

import java.util.List;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductCatalogTest {
    private ProductCatalog catalog;
    /**
     * Counts calls to the catalog's listener; each handled config answer adds one, whether it
     * succeeded or failed.
     */
    private int completed;

    @Before
    public void setUp() {
        catalog = new ProductCatalog();
        catalog.context = RuntimeEnvironment.getApplication();
        catalog.listener = () -> completed++;
        // These are statics shared by every catalog and test, so they must be reset before each
        // test.
        ProductCatalog.paymentEnabled = true;
        ProductCatalog.currency = "USD";
        ProductCatalog.productName = "Gems";
    }

    @After
    public void tearDown() {
        // Called after every test, as refreshTimer is static and one test sets it.
        catalog.stopRefresh();
    }

    @Test
    public void eachParserBuildsItsTexts() throws Exception {
        catalog.parsePaypal(json("{paypal:{product_list:[{price:'4.99',gold_num:'500'}]}}"));
        catalog.parseMyCardIngame(json("{mycard_ingame:{point_list:[{point:'150',gold_num:'300'}]}}"));
        catalog.parseGmolPrepaidCard(json("{gmol_prepaid_card:{product_list:[{price:'10',gold_num:'90'},{price:'20',gold_num:'200'}]}}"));
        catalog.parseEasy2Pay(json("{easy2pay:{supported_currency_code:['THB'],e2p_parameter:{THB:{merchant_id:'m1',secret_key:'s1'}},"
                + "product_list_of_currency:{THB:[{price:'100',gold_num:'50'}]}}}"));
        catalog.parseNewEasy2Pay(json("{new_e2p:{supported_currency_code:[],product_list_of_currency:{},"
                + "product_list_of_sub_payment:{'12call':[{price:'50',gold_num:'20'}]}}}"));

        // Worked example: price 4.99, currency USD, gold_num 500 and product Gems give the text
        // 4.99USD——500Gems, the price text 4.99USD and the bare price as value.
        assertItem("4.99USD——500Gems", "4.99USD", "4.99", catalog.getProducts("PayPal")[0]);
        // MyCard is priced in points: the text names the 150 points, while the price text and
        // value carry the gold, 300Gems and 300.
        assertItem("MyCard 150 Points——300Gems", "300Gems", "300", catalog.getProducts("MyCard_Ingame")[0]);
        // Of the two GMOL products only the first becomes an item; its price text is a fixed label
        // and its value is the whole text.
        assertEquals(1, catalog.getProducts("GMOL_Prepaid-Card").length);
        assertItem("10USD——90Gems", "充值", "10USD——90Gems", catalog.getProducts("GMOL_Prepaid-Card")[0]);
        // Easy2Pay lists are keyed by currency plus _Easy2Pay, and that currency's merchant_id and
        // secret_key land in the static fields.
        assertItem("100THB——50Gems", "100THB", "100", catalog.getProducts("THB_Easy2Pay")[0]);
        assertEquals("m1", ProductCatalog.merchantId);
        assertEquals("s1", ProductCatalog.secretKey);
        // new_e2p sub-payment lists are keyed by their own name, 12call, yet are priced in THB
        // although no currency is listed.
        assertItem("50THB——20Gems", "50THB", "50", catalog.getProducts("12call")[0]);
    }

    @Test
    public void eachNewEasy2PayCurrencyNeedsItsListingAndFailsAlone() throws Exception {
        catalog.parseNewEasy2Pay(json("{new_e2p:{supported_currency_code:['PHP','THB'],product_list_of_currency:{"
                + "PHP:[{price:'1'}],THB:[{price:'30',gold_num:'10'}],IDR:[{price:'5000',gold_num:'10'}]}}}"));

        // PHP's only product lacks gold_num, so that listing gives no products, while THB beside
        // it still parses. IDR has a listing but is not in supported_currency_code, so it gets
        // none either.
        assertNull(catalog.getProducts("PHP_NewEasy2Pay"));
        assertItem("30THB——10Gems", "30THB", "30", catalog.getProducts("THB_NewEasy2Pay")[0]);
        assertNull(catalog.getProducts("IDR_NewEasy2Pay"));
    }

    @Test
    public void aMalformedEasy2PaySkipsTheLaterParsersAndTurnsPaymentsOff() throws Exception {
        // easy2pay is a string where an object is expected. The MyCard items parsed before it
        // stay, and PayPal after it is never parsed. Payments are switched off, and the listener
        // still fires once.
        new ConfigResponseHandler(catalog).onSuccess(answer("{mycard_ingame:{point_list:[{point:'150',gold_num:'300'}]},"
                + "easy2pay:'not json',paypal:{product_list:[{price:'4.99',gold_num:'500'}]}}"));

        assertNotNull(catalog.getProducts("MyCard_Ingame"));
        assertNull(catalog.getProducts("PayPal"));
        assertFalse(ProductCatalog.paymentEnabled);
        assertEquals(1, completed);
    }

    @Test
    public void withoutMyCardIngamePaymentsAreOff() throws Exception {
        // An object with no mycard_ingame key is enough to switch payments off.
        catalog.parseMyCardIngame(json("{paypal:{}}"));

        assertFalse(ProductCatalog.paymentEnabled);
    }

    @Test
    public void codapaysKey1GoesToCarrierBillingWithItsOperators() throws Exception {
        // Under IDR, key 1 is carrier billing: it goes to the dcb list, and each operator in its
        // priority_channel gets its own IDR product list named after it. Key 12 stays with
        // Indonesia and MYR's key 11 with Malaysia.
        catalog.parseCodapay(json("{codapay:{sub_payment:{MYR:{'11':{name:'Maybank2u',min_money:'10'}},IDR:{"
                + "'1':{name:'Carrier',min_money:'5000',priority_channel:{"
                + "Indosat:{product_list:[{price:'10000',gold_num:'100'}]},Telkomsel:{product_list:[{price:'20000',gold_num:'200'}]}}},"
                + "'12':{name:'ATM',min_money:'20000'}}}}}"));

        assertEquals("1", onlyChannel(ProductCatalog.channelsFor("dcb")).getId());
        assertEquals("12", onlyChannel(ProductCatalog.channelsFor("Indonesia")).getId());
        assertEquals("11", onlyChannel(ProductCatalog.channelsFor("Malaysia")).getId());
        assertItem("10000IDR——100Gems", "10000IDR", "10000", catalog.getProducts("Indosat")[0]);
        assertItem("20000IDR——200Gems", "20000IDR", "20000", catalog.getProducts("Telkomsel")[0]);
        assertEquals(0, ProductCatalog.codapayReady);
    }

    @Test
    public void onlyASuccessfulAnswerStopsTheRefreshTimer() throws Exception {
        ProductCatalog.refreshTimer = new Timer();
        ConfigResponseHandler handler = new ConfigResponseHandler(catalog);

        // A failed answer leaves the timer in place but still calls the listener, so completed is
        // 2 after both answers.
        handler.onFailure(new HttpException("HTTP 500"), "HTTP 500");
        assertNotNull(ProductCatalog.refreshTimer);
        // An empty point_list is still a present MyCard section, so payments stay on.
        handler.onSuccess(answer("{mycard_ingame:{point_list:[]}}"));
        assertNull(ProductCatalog.refreshTimer);
        assertEquals(2, completed);
        assertTrue(ProductCatalog.paymentEnabled);
    }

    /**
     * org.json accepts unquoted keys and single-quoted strings, which keeps the test JSON short.
     */
    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    /** A config answer whose pay_list is the given JSON. */
    private static ResponseInfo answer(String payList) throws Exception {
        ResponseInfo response = new ResponseInfo();
        // The reply's code is the string 0, and its content is an object holding pay_list.
        response.result = new JSONObject().put("code", "0").put("content", new JSONObject().put("pay_list", json(payList))).toString();
        return response;
    }

    /**
     * channelsFor is read as a raw List, so the single entry is cast to PaymentChannel.
     */
    private static PaymentChannel onlyChannel(List channels) {
        assertEquals(1, channels.size());
        return (PaymentChannel) channels.get(0);
    }

    private static void assertItem(String text, String priceText, String value, ProductItem item) {
        assertEquals(text, item.text);
        assertEquals(priceText, item.priceText);
        assertEquals(value, item.value);
    }
}
