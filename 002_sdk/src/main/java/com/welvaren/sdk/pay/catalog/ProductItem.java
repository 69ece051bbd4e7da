/*
 * Immutable product row; value holds the amount as text, separate from the display priceText.
 */
package com.welvaren.sdk.pay.catalog;

/**
 * 商品：显示文字、价格文字、金额
 */
public class ProductItem {
    public final String text;
    public final String priceText;
    public final String value;

    public ProductItem(String text, String priceText, String value) {
        this.text = text;
        this.priceText = priceText;
        this.value = value;
    }
}
