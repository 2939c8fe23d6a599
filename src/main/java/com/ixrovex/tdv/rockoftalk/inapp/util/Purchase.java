package com.ixrovex.tdv.rockoftalk.inapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase the store holds for this user, read from the store's purchase data JSON.
 */
public class Purchase {
    String mItemType;
    String mSku;
    String mOriginalJson;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.getString("productId");
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
