package com.ixrovex.tdv.rockoftalk.inapp.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned by the user, by product id (sku).
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Inventory() {
    }

    /** Returns the purchase of the given sku, or null when the user doesn't own it. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
