/*
 * Stores a product's raw JSON and extracts its productId; toString prints that raw JSON after a
 * "SkuDetails:" prefix.
 */
package com.QuanoTra.MNStd;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
  
  public final String json;
  
  public final String productId;
  
  public SkuDetails(String itemType, String jsonString)
    throws JSONException {
    json = jsonString;
    // Malformed JSON throws JSONException from here; a missing productId becomes an empty string
    // through optString.
    JSONObject object = new JSONObject(json);
    productId = object.optString("productId");
    object.optString("type");
    object.optString("price");
    object.optLong("price_amount_micros");
    object.optString("price_currency_code");
    object.optString("title");
    object.optString("description");
  }
  
  @Override
  public String toString() {
    StringBuilder builder = StringUtils.newBuilder("SkuDetails:");
    builder.append(json);
    return builder.toString();
  }
}
