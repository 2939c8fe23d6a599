package com.ixrovex.tdv.rockoftalk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.inapp.util.IabHelper;
import com.ixrovex.tdv.rockoftalk.inapp.util.IabResult;
import com.ixrovex.tdv.rockoftalk.inapp.util.Purchase;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

/**
 * The subscription offer (monthly or annual) opened by the settings menu, the story pager, the
 * stations and My Info. A subscription is bought through the app's billing client
 * (NewsPlayApplication.mHelper); only a purchase the store completes makes the user a paid
 * subscriber, after which the thanks screen is shown.
 */
public class InAppPurchaseActivity extends Activity {

    private static final String TAG = "IabHelper";

    static final String SKU_MONTHLY = "com.ixrovex.dv.newsbeat.monthly";
    static final String SKU_ANNUALLY = "com.ixrovex.dv.newsbeat.annually";

    private static final int RC_REQUEST = 10001;

    private TextView mStatusTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inapp_purchase);

        mStatusTV = (TextView) findViewById(R.id.inapp_purchase_status);

        findViewById(R.id.inapp_purchase_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.inapp_purchase_monthly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(SKU_MONTHLY);
            }
        });
        findViewById(R.id.inapp_purchase_annually).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(SKU_ANNUALLY);
            }
        });
    }

    private void buy(final String sku) {
        IabHelper helper = NewsPlayApplication.mHelper;
        mStatusTV.setVisibility(View.GONE);
        if (helper == null) {
            showStatus(getString(R.string.inapp_purchase_failed));
            return;
        }
        try {
            helper.launchSubscriptionPurchaseFlow(this, sku, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
                    if (result.isFailure() || purchase == null) {
                        showStatus(getString(R.string.inapp_purchase_failed));
                        return;
                    }
                    onSubscribed(SKU_ANNUALLY.equals(purchase.getSku()) ? "Annual" : "Monthly");
                }
            });
        } catch (IllegalStateException e) {
            // The billing client is not set up yet.
            Log.e(TAG, "launchSubscriptionPurchaseFlow: " + e);
            showStatus(getString(R.string.inapp_purchase_failed));
        }
    }

    private void showStatus(String text) {
        if (isFinishing()) {
            return;
        }
        mStatusTV.setText(text);
        mStatusTV.setVisibility(View.VISIBLE);
    }

    private void onSubscribed(String subscriptionType) {
        NewsPlayApplication.getInstance().setPerfSubscriptionType(subscriptionType);
        NewsPlayApplication.getInstance().setPaidSubscriber(true);
        User user = UserHelper.getCurrentUser(this);
        if (user != null) {
            user.paidSubscriber = true;
            user.subscriptionLevel = subscriptionType;
            UserHelper.updateUserToServer(this, user);
        }
        startActivity(new Intent(this, InAppThanksActivity.class));
        finish();
    }
}
