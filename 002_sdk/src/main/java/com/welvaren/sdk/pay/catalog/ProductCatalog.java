/*
 * Fetches the payment configuration from the server and turns it into per-channel product lists
 * that callers read back. startRefresh schedules ConfigRefreshTask to call requestConfig at once
 * and then every 10 seconds, for up to three runs. ConfigResponseHandler parses a successful
 * answer through the parse methods here and stops the timer. Results live mostly in static fields:
 * availability flags start at 8 and become 0 once a channel's products are parsed, and country
 * channel lists are filled per currency. Products are kept in productsByChannel under a channel
 * name and read back with getProducts.
 */
package com.welvaren.sdk.pay.catalog;

import android.content.Context;

import com.welvaren.sdk.PayStatusCallback;
import com.welvaren.sdk.SdkEndpoints;
import com.welvaren.sdk.StringLookup;
import com.welvaren.sdk.base.data.DeviceInfoProvider;
import com.welvaren.sdk.base.model.PaymentChannel;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.xutils.HttpUtils;
import com.welvaren.xutils.http.RequestParams;
import com.welvaren.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance is shared through getInstance. Most state is static, so every instance would
 * see the same flags, lists and timer.
 */
public class ProductCatalog {
   /**
    * Created lazily by getInstance under the class lock.
    */
   private static ProductCatalog instance = null;
   /**
    * Starts true and is only ever cleared. This happens on a failed or non-zero config answer, or
    * when the pay list has no "mycard_ingame" entry. No shown code sets it back to true.
    */
   public static boolean paymentEnabled = true;
   public static boolean googleWalletEnabled = true;
   /**
    * Each *Ready flag begins at 8 and is set to 0 by its channel's parser after that channel's
    * products are stored. No shown code restores 8, so a flag stays 0 across later refreshes.
    */
   public static int myrEasy2PayReady = 8;
   public static int thbEasy2PayReady = 8;
   public static int myCardIngameReady = 8;
   public static int gmolPrepaidReady = 8;
   public static int gmolEWalletReady = 8;
   public static int platMoneyReady = 8;
   public static int phpNewEasy2PayReady = 8;
   public static int thbNewEasy2PayReady = 8;
   public static int call12Ready = 8;
   public static int molpointReady = 8;
   public static int ewalletReadyP = 8;
   public static int ewalletReadyQ = 8;
   public static int ewalletReadyR = 8;
   public static int truemoneyReady = 8;
   public static int dtacHappyReady = 8;
   public static int idrNewEasy2PayReady = 8;
   public static int paypalReady = 8;
   public static int codapayReady = 8;
   public static int idrChannelReady = 8;
   public static int indosatReady = 8;
   public static int telkomselReady = 8;
   /**
    * Filled only by parseEasy2Pay from the THB entry of "e2p_parameter"; empty until then.
    */
   public static String merchantId = "";
   public static String secretKey = "";
   public static String platMoney = "";
   /**
    * Default used until a response carries "min_plat_money".
    */
   public static String minPlatMoney = "99";
   /**
    * currency, productName and areaCode stay null until a response supplies them. Item texts built
    * while one is null contain the word "null" from string concatenation.
    */
   public static String currency;
   public static String productName;
   public static String areaCode;
   /**
    * All seven lists are null until a response contains "codapay", and are replaced by fresh lists
    * each time one does. channelsFor picks among them.
    */
   public static List malaysiaChannels = null;
   public static List singaporeChannels = null;
   public static List philippinesChannels = null;
   public static List indonesiaChannels = null;
   public static List thailandChannels = null;
   public static List myanmarChannels = null;
   public static List dcbChannels = null;
   Context context;
   /**
    * Maps a channel name such as "PayPal" or "THB_Easy2Pay" to its ProductItem array. Entries are
    * only put, never removed, so a channel missing from a later response keeps its earlier
    * products.
    */
   public Map productsByChannel = new HashMap();
   /**
    * Called by ConfigResponseHandler once each request finishes, whether it succeeded or failed.
    */
   PayStatusCallback listener = new CatalogListener(this);
   /**
    * Shared with ConfigRefreshTask, which decrements the countdown on each run and cancels the
    * timer once it reaches 0. One startRefresh therefore sends at most three requests through the
    * timer, unless a success stops it sooner.
    */
   static Timer refreshTimer = null;
   static int refreshCountdown = 3;

   /**
    * Double-checked creation. The unsynchronized test skips the lock once the instance exists, and
    * the second test inside the lock stops two racing threads from both creating one.
    */
   public static ProductCatalog getInstance() {
      if (instance == null) {
         synchronized(ProductCatalog.class) {
            if (instance == null) {
               instance = new ProductCatalog();
            }
         }
      }

      return instance;
   }

   /**
    * Maps a country name, or "dcb" for carrier billing, to its channel list. Any other name gives
    * null, and so does every name before "codapay" has been parsed. For example, "Thailand"
    * returns thailandChannels.
    */
   public static List channelsFor(String country) {
      return "Malaysia".equals(country)?malaysiaChannels:("Philippines".equals(country)?philippinesChannels:("Singapore".equals(country)?singaporeChannels:("Indonesia".equals(country)?indonesiaChannels:("Thailand".equals(country)?thailandChannels:("Myanmar".equals(country)?myanmarChannels:("dcb".equals(country)?dcbChannels:null))))));
   }

   /**
    * Decided purely by the presence of the "google_wallet" key; its value is not read.
    */
   void parseGoogleWallet(JSONObject json) {
      if(json.has("google_wallet")) {
         googleWalletEnabled = true;
      } else {
         googleWalletEnabled = false;
      }

   }

   /**
    * Scans the whole array without stopping at a match, and skips elements that cannot be read as
    * strings. An empty array gives false.
    */
   private boolean containsCurrency(JSONArray currencies, String target) {
      boolean exist = false;

      for(int i = 0; i < currencies.length(); ++i) {
         try {
            if(target.equals(currencies.getString(i))) {
               exist = true;
            }
         } catch (JSONException ignored) {
         }
      }

      return exist;
   }

   /**
    * Builds the country channel lists from "codapay.sub_payment". Its keys are currency codes, and
    * each value maps channel ids to objects with "name" and "min_money". Any exception ends
    * parsing silently: lists already filled keep what they got, and codapayReady is set only if
    * every present currency was read.
    */
   void parseCodapay(JSONObject json) {
      try {
         if(json.has("codapay")) {
            // The lists are recreated before reading, so an earlier response's channels are
            // dropped even when this one fails midway.
            malaysiaChannels = new ArrayList();
            indonesiaChannels = new ArrayList();
            philippinesChannels = new ArrayList();
            singaporeChannels = new ArrayList();
            thailandChannels = new ArrayList();
            myanmarChannels = new ArrayList();
            dcbChannels = new ArrayList();
            // The entry is read through its string form and parsed again, while "sub_payment"
            // below is taken as an object directly.
            JSONObject codapay = new JSONObject(json.getString("codapay"));
            JSONObject subPayment = codapay.getJSONObject("sub_payment");
            if(subPayment.has("MYR")) {
               JSONObject channel = subPayment.getJSONObject("MYR");
               Iterator iter = channel.keys();

               while(iter.hasNext()) {
                  String item_key = iter.next().toString();
                  // Empty ids are skipped. The key becomes the PaymentChannel id, and each block
                  // fixes the currency code.
                  if(item_key != null && !"".equals(item_key)) {
                     JSONObject channelJson = channel.getJSONObject(item_key);
                     PaymentChannel channelInfo = new PaymentChannel();
                     channelInfo.setId(item_key);
                     channelInfo.setName(channelJson.getString("name"));
                     channelInfo.setMinMoney(channelJson.getString("min_money"));
                     channelInfo.setCurrency("MYR");
                     malaysiaChannels.add(channelInfo);
                  }
               }
            }

            if(subPayment.has("IDR")) {
               JSONObject channel = subPayment.getJSONObject("IDR");
               Iterator iter = channel.keys();

               while(iter.hasNext()) {
                  String item_key = iter.next().toString();
                  if(item_key != null && !"".equals(item_key)) {
                     JSONObject operators;
                     PaymentChannel channelInfo;
                     JSONObject channelJson;
                     // Key "1" is the carrier billing entry, listed under "dcb" together with its operators
                     if("1".equals(item_key)) {
                        channelJson = channel.getJSONObject(item_key);
                        channelInfo = new PaymentChannel();
                        channelInfo.setId(item_key);
                        channelInfo.setName(channelJson.getString("name"));
                        channelInfo.setMinMoney(channelJson.getString("min_money"));
                        channelInfo.setCurrency("IDR");
                        idrChannelReady = 0;
                        dcbChannels.add(channelInfo);
                        // Operator products under "priority_channel" go into productsByChannel
                        // under the operator names "Indosat" and "Telkomsel", not into a channel
                        // list.
                        if(channelJson.has("priority_channel")) {
                           operators = channelJson.getJSONObject("priority_channel");
                           if(operators.has("Indosat")) {
                              JSONArray indosatList = operators.getJSONObject("Indosat").getJSONArray("product_list");
                              // Sized from the list, so each slot holds one product in list order.
                              ProductItem[] indosatItems = new ProductItem[indosatList.length()];

                              ProductItem productItem;
                              String priceStr;
                              for(int j = 0; j < indosatList.length(); ++j) {
                                 JSONObject product = indosatList.getJSONObject(j);
                                 priceStr = product.getString("price");
                                 // With price "10000", gold_num "100" and productName "Gems", this
                                 // gives the text "10000IDR——100Gems", the short label "10000IDR"
                                 // and the value "10000".
                                 String itemText = priceStr + "IDR" + "——" + product.getString("gold_num") + productName;
                                 productItem = new ProductItem(itemText, priceStr + "IDR", product.getString("price"));
                                 indosatItems[j] = productItem;
                              }

                              // Indosat and Telkomsel each have their own ready flag, set only
                              // after their array is stored.
                              this.productsByChannel.put("Indosat", indosatItems);
                              indosatReady = 0;
                           }

                           if(operators.has("Telkomsel")) {
                              JSONArray telkomselList = operators.getJSONObject("Telkomsel").getJSONArray("product_list");
                              ProductItem[] telkomselItems = new ProductItem[telkomselList.length()];

                              ProductItem productItem;
                              String itemText;
                              for(int j = 0; j < telkomselList.length(); ++j) {
                                 JSONObject product = telkomselList.getJSONObject(j);
                                 String priceStr = product.getString("price");
                                 itemText = priceStr + "IDR" + "——" + product.getString("gold_num") + productName;
                                 productItem = new ProductItem(itemText, priceStr + "IDR", product.getString("price"));
                                 telkomselItems[j] = productItem;
                              }

                              this.productsByChannel.put("Telkomsel", telkomselItems);
                              telkomselReady = 0;
                           }
                        }
                     } else {
                        // Every IDR key other than "1" is an ordinary Indonesian channel.
                        channelJson = channel.getJSONObject(item_key);
                        channelInfo = new PaymentChannel();
                        channelInfo.setId(item_key);
                        channelInfo.setName(channelJson.getString("name"));
                        channelInfo.setMinMoney(channelJson.getString("min_money"));
                        channelInfo.setCurrency("IDR");
                        indonesiaChannels.add(channelInfo);
                     }
                  }
               }
            }

            if(subPayment.has("PHP")) {
               JSONObject channel = subPayment.getJSONObject("PHP");
               Iterator iter = channel.keys();

               while(iter.hasNext()) {
                  String item_key = iter.next().toString();
                  if(item_key != null && !"".equals(item_key)) {
                     JSONObject channelJson = channel.getJSONObject(item_key);
                     PaymentChannel channelInfo = new PaymentChannel();
                     channelInfo.setId(item_key);
                     channelInfo.setName(channelJson.getString("name"));
                     channelInfo.setMinMoney(channelJson.getString("min_money"));
                     channelInfo.setCurrency("PHP");
                     philippinesChannels.add(channelInfo);
                  }
               }
            }

            if(subPayment.has("SGD")) {
               JSONObject channel = subPayment.getJSONObject("SGD");
               Iterator iter = channel.keys();

               while(iter.hasNext()) {
                  String item_key = iter.next().toString();
                  if(item_key != null && !"".equals(item_key)) {
                     JSONObject channelJson = channel.getJSONObject(item_key);
                     PaymentChannel channelInfo = new PaymentChannel();
                     channelInfo.setId(item_key);
                     channelInfo.setName(channelJson.getString("name"));
                     channelInfo.setMinMoney(channelJson.getString("min_money"));
                     channelInfo.setCurrency("SGD");
                     singaporeChannels.add(channelInfo);
                  }
               }
            }

            if(subPayment.has("THB")) {
               JSONObject channel = subPayment.getJSONObject("THB");
               Iterator iter = channel.keys();

               while(iter.hasNext()) {
                  String item_key = iter.next().toString();
                  if(item_key != null && !"".equals(item_key)) {
                     JSONObject channelJson = channel.getJSONObject(item_key);
                     PaymentChannel channelInfo = new PaymentChannel();
                     channelInfo.setId(item_key);
                     channelInfo.setName(channelJson.getString("name"));
                     channelInfo.setMinMoney(channelJson.getString("min_money"));
                     channelInfo.setCurrency("THB");
                     thailandChannels.add(channelInfo);
                  }
               }
            }

            if(subPayment.has("MMR")) {
               JSONObject channel = subPayment.getJSONObject("MMR");
               Iterator iter = channel.keys();

               while(iter.hasNext()) {
                  String item_key = iter.next().toString();
                  if(item_key != null && !"".equals(item_key)) {
                     JSONObject channelJson = channel.getJSONObject(item_key);
                     PaymentChannel channelInfo = new PaymentChannel();
                     channelInfo.setId(item_key);
                     channelInfo.setName(channelJson.getString("name"));
                     channelInfo.setMinMoney(channelJson.getString("min_money"));
                     channelInfo.setCurrency("MMR");
                     myanmarChannels.add(channelInfo);
                  }
               }
            }

            // Reached only when every present currency block parsed without error.
            codapayReady = 0;
         }

      } catch (Exception ignored) {
      }
   }

   /**
    * Builds PayPal products from "paypal.product_list", labelling prices with the platform
    * currency instead of a fixed code. A failure leaves any earlier "PayPal" entry and paypalReady
    * untouched.
    */
   final void parsePaypal(JSONObject json) {
      if(json.has("paypal")) {
         try {
            JSONObject paypal = new JSONObject(json.getString("paypal"));
            JSONArray list = paypal.getJSONArray("product_list");
            ProductItem[] items = new ProductItem[list.length()];

            for(int i = 0; i < list.length(); ++i) {
               JSONObject item = list.getJSONObject(i);
               String price = item.getString("price");
               // With price "4.99", currency "USD", gold_num "50" and productName "Gems", the text
               // is "4.99USD——50Gems" and the short label is "4.99USD".
               String itemStr = price + currency + "——" + item.getString("gold_num") + productName;
               ProductItem productItem = new ProductItem(itemStr, price + currency, item.getString("price"));
               items[i] = productItem;
            }

            this.productsByChannel.put("PayPal", items);
            paypalReady = 0;
         } catch (Exception ignored) {
         }
      }

   }

   /**
    * Only the first entry of "product_list" is used. An empty list throws, the error is swallowed,
    * and no "GMOL_Prepaid-Card" entry is stored from this response.
    */
   final void parseGmolPrepaidCard(JSONObject json) {
      if(json.has("gmol_prepaid_card")) {
         try {
            JSONObject prepaidCard = new JSONObject(json.getString("gmol_prepaid_card"));
            JSONArray list = prepaidCard.getJSONArray("product_list");
            JSONObject product = list.getJSONObject(0);
            String valStr = product.getString("price") + currency + "——" + product.getString("gold_num") + productName;
            // The single item carries the full text both as its display text and as its value,
            // with a label taken from StringLookup.
            ProductItem[] items = new ProductItem[]{new ProductItem(valStr, StringLookup.get("充值"), valStr)};
            this.productsByChannel.put("GMOL_Prepaid-Card", items);
            gmolPrepaidReady = 0;
         } catch (Exception ignored) {
         }
      }

   }

   /**
    * Reads "new_e2p" and needs both "product_list_of_currency" and "supported_currency_code" to
    * build currency lists. JSON errors outside the per-currency blocks propagate to the caller.
    */
   final void parseNewEasy2Pay(JSONObject json) throws JSONException {
      if(json.has("new_e2p")) {
         JSONObject new_e2p = new JSONObject(json.getString("new_e2p"));
         // Without both keys no currency lists are built, but the sub-payment products are still
         // read below.
         if(new_e2p.has("product_list_of_currency") && new_e2p.has("supported_currency_code")) {
            JSONObject currencies = new JSONObject(new_e2p.getString("product_list_of_currency"));
            JSONArray supportedCurrencies = new_e2p.getJSONArray("supported_currency_code");
            // A currency is used only if it is listed as supported and also has a product list.
            // Each currency has its own try, so one bad list does not stop the next.
            if(this.containsCurrency(supportedCurrencies, "PHP") && currencies.has("PHP")) {
               try {
                  JSONArray phpList = currencies.getJSONArray("PHP");
                  ProductItem[] phpItems = new ProductItem[phpList.length()];

                  for(int i = 0; i < phpList.length(); ++i) {
                     JSONObject product = phpList.getJSONObject(i);
                     String priceStr = product.getString("price");
                     String itemStr = priceStr + "PHP" + "——" + product.getString("gold_num") + productName;
                     ProductItem productItem = new ProductItem(itemStr, priceStr + "PHP", product.getString("price"));
                     phpItems[i] = productItem;
                  }

                  this.productsByChannel.put("PHP_NewEasy2Pay", phpItems);
                  phpNewEasy2PayReady = 0;
               } catch (Exception ignored) {
               }
            }

            if(this.containsCurrency(supportedCurrencies, "THB") && currencies.has("THB")) {
               try {
                  JSONArray thbList = currencies.getJSONArray("THB");
                  ProductItem[] thbItems = new ProductItem[thbList.length()];

                  for(int i = 0; i < thbList.length(); ++i) {
                     JSONObject product = thbList.getJSONObject(i);
                     String priceStr = product.getString("price");
                     String itemStr = priceStr + "THB" + "——" + product.getString("gold_num") + productName;
                     ProductItem productItem = new ProductItem(itemStr, priceStr + "THB", product.getString("price"));
                     thbItems[i] = productItem;
                  }

                  this.productsByChannel.put("THB_NewEasy2Pay", thbItems);
                  thbNewEasy2PayReady = 0;
               } catch (Exception ignored) {
               }
            }

            if(this.containsCurrency(supportedCurrencies, "IDR") && currencies.has("IDR")) {
               try {
                  JSONArray idrList = currencies.getJSONArray("IDR");
                  ProductItem[] idrItems = new ProductItem[idrList.length()];

                  for(int i = 0; i < idrList.length(); ++i) {
                     JSONObject product = idrList.getJSONObject(i);
                     String priceStr = product.getString("price");
                     String itemStr = priceStr + "IDR" + "——" + product.getString("gold_num") + productName;
                     ProductItem productItem = new ProductItem(itemStr, priceStr + "IDR", product.getString("price"));
                     idrItems[i] = productItem;
                  }

                  this.productsByChannel.put("IDR_NewEasy2Pay", idrItems);
                  idrNewEasy2PayReady = 0;
               } catch (Exception ignored) {
               }
            }

            if(this.containsCurrency(supportedCurrencies, "MYR") && currencies.has("MYR")) {
               try {
                  JSONArray myrList = currencies.getJSONArray("MYR");
                  ProductItem[] myrItems = new ProductItem[myrList.length()];

                  for(int i = 0; i < myrList.length(); ++i) {
                     JSONObject product = myrList.getJSONObject(i);
                     String priceStr = product.getString("price");
                     String itemStr = priceStr + "MYR" + "——" + product.getString("gold_num") + productName;
                     ProductItem productItem = new ProductItem(itemStr, priceStr + "MYR", product.getString("price"));
                     myrItems[i] = productItem;
                  }

                  this.productsByChannel.put("MYR_NewEasy2Pay", myrItems);
                  // No other shown method sets myrEasy2PayReady.
                  myrEasy2PayReady = 0;
               } catch (Exception ignored) {
               }
            }
         }

         // Runs whenever "new_e2p" exists, even if the currency keys were missing.
         this.parseSubPaymentProducts(new_e2p);
      }

   }

   /**
    * Handles only the THB part of "easy2pay", which needs "product_list_of_currency",
    * "e2p_parameter" and "supported_currency_code". JSON errors while reading those three
    * propagate to the caller.
    */
   final void parseEasy2Pay(JSONObject json) throws JSONException {
      if(json.has("easy2pay")) {
         JSONObject easy2pay = new JSONObject(json.getString("easy2pay"));
         if(easy2pay.has("product_list_of_currency") && easy2pay.has("e2p_parameter") && easy2pay.has("supported_currency_code")) {
            JSONObject currencies = new JSONObject(easy2pay.getString("product_list_of_currency"));
            JSONObject parameter = new JSONObject(easy2pay.getString("e2p_parameter"));
            JSONArray supportedCurrencies = easy2pay.getJSONArray("supported_currency_code");

            try {
               // THB must be listed as supported, have parameters and have a product list.
               if(this.containsCurrency(supportedCurrencies, "THB") && parameter.has("THB") && currencies.has("THB")) {
                  JSONObject thbParameter = parameter.getJSONObject("THB");
                  // The merchant id and secret key are stored before the products are read. A
                  // failure in the product loop therefore leaves them set, while thbEasy2PayReady
                  // keeps its value and no "THB_Easy2Pay" entry is put.
                  merchantId = thbParameter.getString("merchant_id");
                  secretKey = thbParameter.getString("secret_key");
                  JSONArray thbList = currencies.getJSONArray("THB");
                  ProductItem[] items = new ProductItem[thbList.length()];

                  for(int i = 0; i < thbList.length(); ++i) {
                     JSONObject product = thbList.getJSONObject(i);
                     String priceStr = product.getString("price");
                     String itemStr = priceStr + "THB" + "——" + product.getString("gold_num") + productName;
                     ProductItem productItem = new ProductItem(itemStr, priceStr + "THB", product.getString("price"));
                     items[i] = productItem;
                  }

                  this.productsByChannel.put("THB_Easy2Pay", items);
                  thbEasy2PayReady = 0;
               }
            } catch (Exception ignored) {
            }

         }
      }
   }

   /**
    * Same shape as parsePaypal: products are stored under "GMOL_E-Wallet" and labelled with the
    * platform currency.
    */
   final void parseGmolEWallet(JSONObject json) {
      if(json.has("gmol_e_wallet")) {
         try {
            JSONObject eWallet = new JSONObject(json.getString("gmol_e_wallet"));
            JSONArray list = eWallet.getJSONArray("product_list");
            ProductItem[] items = new ProductItem[list.length()];

            for(int i = 0; i < list.length(); ++i) {
               JSONObject item = list.getJSONObject(i);
               String price = item.getString("price");
               String itemStr = price + currency + "——" + item.getString("gold_num") + productName;
               ProductItem productItem = new ProductItem(itemStr, price + currency, item.getString("price"));
               items[i] = productItem;
            }

            this.productsByChannel.put("GMOL_E-Wallet", items);
            gmolEWalletReady = 0;
         } catch (Exception ignored) {
         }
      }

   }

   /**
    * Builds MyCard items from "point_list", priced in points instead of money. If the pay list has
    * no "mycard_ingame" entry at all, payment is turned off.
    */
   final void parseMyCardIngame(JSONObject json) {
      if(json.has("mycard_ingame")) {
         try {
            JSONObject myCard = new JSONObject(json.getString("mycard_ingame"));
            JSONArray list = myCard.getJSONArray("point_list");
            ProductItem[] items = new ProductItem[list.length()];

            for(int i = 0; i < list.length(); ++i) {
               JSONObject item = list.getJSONObject(i);
               String goldNum = item.getString("gold_num");
               // With point "150", gold_num "30" and productName "Gems", this gives "MyCard 150
               // Points——30Gems". The short label is "30Gems" and the value is the gold count
               // "30", not a price.
               String itemStr = "MyCard " + item.getString("point") + " Points" + "——" + goldNum + productName;
               ProductItem productItem = new ProductItem(itemStr, goldNum + productName, goldNum);
               items[i] = productItem;
            }

            this.productsByChannel.put("MyCard_Ingame", items);
            myCardIngameReady = 0;
         } catch (Exception ignored) {
         }
      } else {
         paymentEnabled = false;
      }

   }

   /**
    * Builds the THB sub-payment products from "product_list_of_sub_payment", one array per key.
    * All five keys share one try, so an error in one skips the keys after it.
    */
   private void parseSubPaymentProducts(JSONObject json) {
      if(json.has("product_list_of_sub_payment")) {
         try {
            // Read as a JSON object directly, unlike the other blocks, which are parsed from a
            // string form.
            JSONObject subPayment = json.getJSONObject("product_list_of_sub_payment");
            if(subPayment.has("12call")) {
               JSONArray call12List = subPayment.getJSONArray("12call");
               ProductItem[] call12Items = new ProductItem[call12List.length()];

               for(int index = 0; index < call12List.length(); ++index) {
                  JSONObject product = call12List.getJSONObject(index);
                  String priceStr = product.getString("price");
                  String itemText = priceStr + "THB" + "——" + product.getString("gold_num") + productName;
                  ProductItem productItem = new ProductItem(itemText, priceStr + "THB", product.getString("price"));
                  call12Items[index] = productItem;
               }

               call12Ready = 0;
               this.productsByChannel.put("12call", call12Items);
            }

            if(subPayment.has("molpoint")) {
               JSONArray molpointList = subPayment.getJSONArray("molpoint");
               ProductItem[] molpointItems = new ProductItem[molpointList.length()];

               for(int index = 0; index < molpointList.length(); ++index) {
                  JSONObject product = molpointList.getJSONObject(index);
                  String priceStr = product.getString("price");
                  String itemText = priceStr + "THB" + "——" + product.getString("gold_num") + productName;
                  ProductItem productItem = new ProductItem(itemText, priceStr + "THB", product.getString("price"));
                  molpointItems[index] = productItem;
               }

               molpointReady = 0;
               this.productsByChannel.put("molpoint", molpointItems);
            }

            if(subPayment.has("truemoney")) {
               JSONArray truemoneyList = subPayment.getJSONArray("truemoney");
               ProductItem[] truemoneyItems = new ProductItem[truemoneyList.length()];

               for(int index = 0; index < truemoneyList.length(); ++index) {
                  JSONObject product = truemoneyList.getJSONObject(index);
                  String priceStr = product.getString("price");
                  String itemText = priceStr + "THB" + "——" + product.getString("gold_num") + productName;
                  ProductItem productItem = new ProductItem(itemText, priceStr + "THB", product.getString("price"));
                  truemoneyItems[index] = productItem;
               }

               truemoneyReady = 0;
               this.productsByChannel.put("truemoney", truemoneyItems);
            }

            if(subPayment.has("dtachappy")) {
               JSONArray dtacList = subPayment.getJSONArray("dtachappy");
               ProductItem[] dtacItems = new ProductItem[dtacList.length()];

               for(int index = 0; index < dtacList.length(); ++index) {
                  JSONObject product = dtacList.getJSONObject(index);
                  String priceStr = product.getString("price");
                  String itemText = priceStr + "THB" + "——" + product.getString("gold_num") + productName;
                  ProductItem productItem = new ProductItem(itemText, priceStr + "THB", product.getString("price"));
                  dtacItems[index] = productItem;
               }

               dtacHappyReady = 0;
               this.productsByChannel.put("dtachappy", dtacItems);
            }

            if(subPayment.has("ewallet")) {
               JSONArray ewalletList = subPayment.getJSONArray("ewallet");
               ProductItem[] ewalletItems = new ProductItem[ewalletList.length()];

               for(int index = 0; index < ewalletList.length(); ++index) {
                  JSONObject product = ewalletList.getJSONObject(index);
                  String priceStr = product.getString("price");
                  String itemText = priceStr + "THB" + "——" + product.getString("gold_num") + productName;
                  ProductItem productItem = new ProductItem(itemText, priceStr + "THB", product.getString("price"));
                  ewalletItems[index] = productItem;
               }

               // One ewallet list sets all three ewallet flags.
               ewalletReadyP = 0;
               ewalletReadyQ = 0;
               ewalletReadyR = 0;
               this.productsByChannel.put("ewallet", ewalletItems);
            }
         } catch (Exception ignored) {
         }
      }

   }

   /**
    * Stores the context for ConfigResponseHandler, which reads it when the answer arrives, then
    * restarts the refresh cycle.
    */
   public void startRefresh(Context context) {
      this.context = context;

      try {
         // Cancels any running timer first, so a previous timer does not keep polling alongside
         // the new one.
         this.stopRefresh();

         // The shared countdown is reset on every start, giving the new timer three runs.
         refreshCountdown = 3;
         refreshTimer = new Timer();
         // The first run is immediate, and later runs follow every 10000 ms.
         refreshTimer.schedule(new ConfigRefreshTask(this, context), 0L, 10000L);
      } catch (Exception error) {
         // If the timer cannot be set up, a single request is sent directly instead.
         this.requestConfig(context);
      }

   }

   /**
    * Stops the refresh timer, if one is running.
    */
   public void stopRefresh() {
      if(refreshTimer != null) {
         refreshTimer.cancel();
         // Clearing the field lets ConfigRefreshTask and the next stopRefresh see that no timer is
         // running.
         refreshTimer = null;
      }
   }

   /**
    * Sends one asynchronous GET to the config endpoint. The answer goes to ConfigResponseHandler,
    * which also stops the refresh timer on success.
    */
   public void requestConfig(Context context) {
      String url = SdkEndpoints.baseUrl + "pay/util/config";
      RequestParams params = new RequestParams();
      // Fills in LoginManager's device info if it is unset, because the common parameters come
      // from it.
      if(LoginManager.getInstance().deviceInfo == null) {
         LoginManager.getInstance().deviceInfo = DeviceInfoProvider.getInstance(context);
      }

      LoginManager.getInstance().deviceInfo.appendCommonParams(params);
      // Besides the common device parameters, the request carries the session token, the app
      // version code and the login cookie.
      params.addQueryStringParameter("oauth_token", LoginManager.getInstance().getSession().token);
      params.addQueryStringParameter("version_code", DeviceInfoProvider.getInstance(context).versionCode);
      params.addHeader("Cookie", LoginManager.getInstance().getCookie(context));
      HttpUtils http = new HttpUtils(10000);
      http.send(HttpMethod.GET, url, params, new ConfigResponseHandler(this));
   }

   /**
    * Returns null before any products have been parsed or when the channel has no entry. Otherwise
    * it returns the array last stored under that name.
    */
   public ProductItem[] getProducts(String channel) {
      return this.productsByChannel.isEmpty()?null:(ProductItem[])this.productsByChannel.get(channel);
   }
}
