// Stand-in for QuickSDK's OrderInfo (a sign-in and billing service, not rebuilt): the game's order.
package com.quicksdk.entity;

/**
 * Setters only store values under fixed names; Payment reads cpOrderID and extrasParams back by
 * those names.
 */
public class OrderInfo extends Fields {
    public void setCpOrderID(String value) { put("cpOrderID", value); }
    public void setGoodsID(String value) { put("goodsID", value); }
    public void setGoodsName(String value) { put("goodsName", value); }
    public void setGoodsDesc(String value) { put("goodsDesc", value); }
    public void setCount(int value) { put("count", value); }
    public void setPrice(double value) { put("price", value); }
    public void setAmount(double value) { put("amount", value); }
    public void setCallbackUrl(String value) { put("callbackUrl", value); }
    public void setExtrasParams(String value) { put("extrasParams", value); }
}
