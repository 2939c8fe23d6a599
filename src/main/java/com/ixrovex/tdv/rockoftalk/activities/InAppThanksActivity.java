package com.ixrovex.tdv.rockoftalk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;

/**
 * Thanks a paid subscriber and names the subscription held (My Info's Newsbeat+ row, and the end
 * of a purchase).
 */
public class InAppThanksActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inapp_thanks);

        TextView typeTV = (TextView) findViewById(R.id.inapp_thanks_subscription);
        String type = NewsPlayApplication.getInstance().getPerfSubscriptionType();
        if (type != null && !"None".equals(type)) {
            typeTV.setText(getString(R.string.inapp_thanks_subscription, type));
            typeTV.setVisibility(View.VISIBLE);
        } else {
            typeTV.setVisibility(View.GONE);
        }

        findViewById(R.id.inapp_thanks_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
