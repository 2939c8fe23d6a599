/*
 * Decides whether the user is a paid subscriber once an in-app billing inventory query finishes.
 * It clears the application's cached subscription type and queries active subscriptions through
 * the helper. It then records the matching product as "Annual", "Monthly" or "None" on the
 * application singleton and sets the paid-subscriber flag from that stored type. The singleton's
 * subscription type is the state shared between these steps.
 */
package com.ixrovex.tdv.rockoftalk.inapp.util;

import android.os.RemoteException;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;

import org.json.JSONException;

public class InAppQueryListener implements IabHelper.QueryInventoryFinishedListener {

    protected static final String TAG = "IabHelper";
    IabHelper mHelper;
    /**
     * These flags start out as "not subscribed", and each callback that reaches the query updates
     * them.
     */
    boolean mIsSubscribedNon = true;
    boolean mIsSubscribedMonthly = false;
    boolean mIsSubscribedYearly = false;
    public InAppQueryListener(IabHelper helper) {
        mHelper = helper;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d(TAG, "Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) return;
        // Is it a failure?
        if (result.isFailure()) {
            Log.e(TAG, "Failed to query inventory: " + result);
            return;
        }

        Log.d(TAG, "Query inventory was successful.");
        // The helper's queryPurchases fills this fresh Inventory; the inventory passed to the
        // callback is never read.
        Inventory inv = new Inventory();

        Log.i("IabHelper", "NewsPlayApplication.mPerfSubscriptionType = " + NewsPlayApplication.getInstance().getPerfSubscriptionType());
        // Clear the cached type so the purchases are always queried again
        NewsPlayApplication.getInstance().setPerfSubscriptionType(null);
        if ((NewsPlayApplication.getInstance().getPerfSubscriptionType() == null)
                || NewsPlayApplication.getInstance().getPerfSubscriptionType().equals("None"))
        {
            try {

                Log.e("IabHelper", "mHelper.queryPurchases(inv, subs) = " + mHelper.queryPurchases(inv, "subs"));
                // Only a result of 0 goes on to read purchases; any other result records None.
                if (mHelper.queryPurchases(inv, "subs") == 0) {
                    // Get the current tokens purchased by the user for this item type
                    Purchase yearlyPurchase = inv.getPurchase("com.ixrovex.dv.newsbeat.annually");
                    mIsSubscribedYearly = (yearlyPurchase != null);
                    if (mIsSubscribedYearly)
                        NewsPlayApplication.getInstance().setPerfSubscriptionType("Annual");
                    Log.d(TAG, "User yearly subscripted is " + (mIsSubscribedYearly ? "true" : "false"));

                    Purchase monthlyPurchase = inv.getPurchase("com.ixrovex.dv.newsbeat.monthly");
                    mIsSubscribedMonthly = (monthlyPurchase != null);
                    // This check runs after the annual one, so a user holding both products ends
                    // up with Monthly as the type.
                    if (mIsSubscribedMonthly)
                        NewsPlayApplication.getInstance().setPerfSubscriptionType("Monthly");
                    // This is set false whenever the query returns 0, even when neither product
                    // was found; in that case the type stays null.
                    mIsSubscribedNon = false;
                    Log.d(TAG, "User monthly subscripted is " + (mIsSubscribedMonthly ? "true" : "false"));
                } else {
                    NewsPlayApplication.getInstance().setPerfSubscriptionType("None");
                    mIsSubscribedNon = true;
                    Log.d(TAG, "User not subscripted is " + mIsSubscribedNon);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // The user counts as paid only for a non-null type other than None: Annual or Monthly
        // gives true, while null or None gives false.
        if ((NewsPlayApplication.getInstance().getPerfSubscriptionType() != null)
                && !NewsPlayApplication.getInstance().getPerfSubscriptionType().equals("None")) {
            NewsPlayApplication.getInstance().setPaidSubscriber(true);
            Log.e("IabHelper", "NewsPlayApplication.getInstance().setPaidSubscriber(true)");
        } else {
            Log.e("IabHelper", "NewsPlayApplication.getInstance().setPaidSubscriber(false)");
            NewsPlayApplication.getInstance().setPaidSubscriber(false);
        }


    }

}
