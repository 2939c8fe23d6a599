package com.ixrovex.tdv.rockoftalk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.json.LocationJsonObject;
import com.ixrovex.tdv.rockoftalk.json.SuggestLocationsListJsonObject;
import com.ixrovex.tdv.rockoftalk.utils.LocationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Enters a home or work address for My Info: the typed text is looked up on the server and the
 * picked location is returned with result code 2, extras "locationString" (the place's label) and
 * "zipcode". Back returns nothing.
 */
public class SettingMyInfoAddLocationActivity extends Activity {

    public static final int RESULT_LOCATION_ADDED = 2;
    public static final String EXTRA_LOCATION_STRING = "locationString";
    public static final String EXTRA_ZIPCODE = "zipcode";

    private static final int SUGGESTED_LOCATIONS_LIMIT = 10;
    private static final int MIN_QUERY_LENGTH = 2;
    private static final int WHAT_SUGGESTED_LOCATIONS = 1;

    private EditText mLocationET;
    private TextView mNoMatchTV;
    private ArrayAdapter<String> mAdapter;
    private List<LocationJsonObject> mLocations = new ArrayList<LocationJsonObject>();
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != WHAT_SUGGESTED_LOCATIONS || isFinishing()) {
                return;
            }
            Object[] result = (Object[]) msg.obj;
            // Only the answer for the text still in the box is shown.
            if (!result[0].equals(mLocationET.getText().toString().trim())) {
                return;
            }
            SuggestLocationsListJsonObject suggested = (SuggestLocationsListJsonObject) result[1];
            showLocations(suggested != null ? suggested.locationsList : null);
            mNoMatchTV.setVisibility(mLocations.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_my_info_add_location);

        mLocationET = (EditText) findViewById(R.id.add_location_input);
        mNoMatchTV = (TextView) findViewById(R.id.add_location_no_match);
        ListView listView = (ListView) findViewById(R.id.add_location_list);
        mAdapter = new ArrayAdapter<String>(this, R.layout.setting_my_info_add_location_item, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocationJsonObject location = mLocations.get(position);
                Intent data = new Intent();
                data.putExtra(EXTRA_LOCATION_STRING, location.getLabelString());
                data.putExtra(EXTRA_ZIPCODE, location.zipCode);
                setResult(RESULT_LOCATION_ADDED, data);
                finish();
            }
        });

        findViewById(R.id.add_location_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLocationET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String query = s.toString().trim();
                mNoMatchTV.setVisibility(View.GONE);
                if (query.length() < MIN_QUERY_LENGTH) {
                    showLocations(null);
                    return;
                }
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        SuggestLocationsListJsonObject suggested =
                                LocationHelper.getSuggestedLocation(query, SUGGESTED_LOCATIONS_LIMIT);
                        mHandler.obtainMessage(WHAT_SUGGESTED_LOCATIONS, new Object[]{query, suggested}).sendToTarget();
                    }
                });
            }
        });
    }

    private void showLocations(List<LocationJsonObject> locations) {
        mLocations.clear();
        mAdapter.clear();
        if (locations != null) {
            for (LocationJsonObject location : locations) {
                mLocations.add(location);
                mAdapter.add(location.zipCode != null ? location.getLabelString() + " " + location.zipCode
                        : location.getLabelString());
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mExecutorService.shutdownNow();
        mHandler.removeCallbacksAndMessages(null);
    }
}
