package com.ixrovex.tdv.rockoftalk.inapp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's in-app billing client. This build has no store to talk to: setup succeeds, the store
 * holds no purchase, so every query answers that nothing is owned (the user is unpaid), and a
 * purchase attempt is answered as cancelled.
 * <p>
 * Callbacks arrive on the main thread, after the call that started them has returned.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * The purchase data (JSON, one entry per purchase) the store holds for this user. No store
     * exists in this build, so it stays empty and no purchase is ever owned.
     */
    static final List<String> sStorePurchaseData = new ArrayList<String>();

    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";

    boolean mSetupDone = false;

    Context mContext;
    String mSignatureBase64;
    Handler mMainHandler;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        mMainHandler.post(new Runnable() {
            public void run() {
                mSetupDone = true;
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    /**
     * Asks the store for the user's subscriptions and answers with an inventory of what is owned.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                final Inventory inv = new Inventory();
                try {
                    int response = queryPurchases(inv, ITEM_TYPE_SUBS);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory (querying owned subscriptions).");
                    }
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_ERROR_BASE, "Error parsing JSON response while refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_ERROR_BASE, "Remote exception while refreshing inventory.");
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onQueryInventoryFinished(finalResult, inv);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Fills the inventory with the purchases of the given type the store holds and returns the
     * store's response code (BILLING_RESPONSE_RESULT_OK when the query went through).
     */
    public int queryPurchases(Inventory inv, String itemType) throws JSONException, RemoteException {
        logDebug("Querying owned items, item type: " + itemType);
        List<String> purchaseData;
        synchronized (sStorePurchaseData) {
            purchaseData = new ArrayList<String>(sStorePurchaseData);
        }
        for (String data : purchaseData) {
            Purchase purchase = new Purchase(itemType, data);
            logDebug("Owned sku: " + purchase.getSku());
            inv.addPurchase(purchase);
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Starts buying a subscription. No store can take the purchase here, so the listener is told
     * that it was cancelled and nothing was bought.
     */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener) {
        checkSetupDone("launchPurchaseFlow");
        logDebug("Purchase flow for sku " + sku + ": no store to complete it.");
        final OnIabPurchaseFinishedListener l = listener;
        mMainHandler.post(new Runnable() {
            public void run() {
                if (l != null) {
                    l.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED,
                            "Purchase cancelled: no store to complete it."), null);
                }
            }
        });
    }

    void checkSetupDone(String operation) {
        if (!mSetupDone) {
            Log.e(mDebugTag, "Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }
}
