package com.ixrovex.tdv.rockoftalk.inapp.util;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.activities.InAppPurchaseActivity;

import com.parse.ParseTestHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The billing client as the app uses it: the main screen's creation makes NewsPlayApplication set
 * up the client and query the subscriptions (InAppQueryListener). No store exists, so the answer
 * is unpaid, and a purchase attempt on the subscription screen is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {

    @After
    public void tearDown() {
        ParseTestHelper.destroy();
    }

    @Test
    public void billingAnswersUnpaidAndRefusesPurchase() throws InterruptedException {
        NewsPlayApplication app = NewsPlayApplication.getInstance();
        // A stale paid flag that the store's answer must clear.
        app.setPaidSubscriber(true);

        ActivityController<InAppPurchaseActivity> controller =
                Robolectric.buildActivity(InAppPurchaseActivity.class).setup();
        // As MainActivity does on its creation: the app sets up billing and queries it.
        app.onActivityCreated(controller.get(), null);
        long deadline = System.currentTimeMillis() + 5000;
        while (app.isPaidSubscriber() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(app.isPaidSubscriber());

        InAppPurchaseActivity activity = controller.get();
        activity.findViewById(R.id.inapp_purchase_monthly).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView status = (TextView) activity.findViewById(R.id.inapp_purchase_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.inapp_purchase_failed), status.getText().toString());
        assertFalse(app.isPaidSubscriber());
    }
}
