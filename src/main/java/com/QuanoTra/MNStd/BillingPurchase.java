/*
 * Parses the purchase JSON once in the constructor and keeps the raw text and signature alongside
 * the extracted fields. Malformed JSON throws JSONException.
 */
package com.QuanoTra.MNStd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its item type, the purchase data and their signature.
 */
public class BillingPurchase {
    public final String itemType;
    public final String orderId;
    public final String packageName;
    public final String sku;
    public final long purchaseTime;
    public final int purchaseState;
    public final String developerPayload;
    public final String token;
    public final String originalJson;
    public final String signature;

    public BillingPurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        // Kept verbatim, because it is the text the signature was checked against.
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // The opt getters don't throw on missing keys: an absent string becomes empty and an
        // absent number becomes 0.
        this.orderId = o.optString("orderId");
        this.packageName = o.optString("packageName");
        this.sku = o.optString("productId");
        this.purchaseTime = o.optLong("purchaseTime");
        this.purchaseState = o.optInt("purchaseState");
        this.developerPayload = o.optString("developerPayload");
        // Uses 'token' if present, falls back to 'purchaseToken', and ends up empty if neither
        // exists.
        this.token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }
}
