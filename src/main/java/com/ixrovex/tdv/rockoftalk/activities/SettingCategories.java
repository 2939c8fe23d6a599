/*
 * Settings screen where the user sets a score for each news category. It reads each category's
 * name, score and id from the category table into two maps, a snapshot taken at load and a live
 * copy. It records in shared preferences whether more than one category exists, and sends an
 * analytics screen view. The list adapter shows either a four-button radio group (scores 99, 1, 2,
 * 3) or an on/off switch (scores 0, 3), depending on BrandPermission. Each change goes into a
 * pending pool, and saveChanges writes it to the provider only if the score differs from the live
 * map, then updates that map. On destroy, if any live score differs from the snapshot, the user is
 * pushed to the server once and a Tapjoy action is reported.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tapjoy.TapjoyConnect;
import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.CategoryTable;
import com.ixrovex.tdv.rockoftalk.model.CategoryPreference;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.util.HashMap;
import java.util.Map;

public class SettingCategories extends SettingAnimationBaseActivity implements View.OnClickListener {

    private static final String TAG = SettingCategories.class.getSimpleName();
    ImageView backIV;
    private ListView categoryList;
    /**
     * Live score per category name; saveChanges updates it after each provider write so that later
     * changes compare against the stored value.
     */
    private HashMap<String, Double> categorySparse = new HashMap<String, Double>(20);
    /**
     * Score per category name as loaded in onCreate; nothing changes it afterwards, and onDestroy
     * compares it with the live map.
     */
    private HashMap<String, Double> originalCategorySparse = new HashMap<String, Double>(20);
    /**
     * Shared by the adapter and the activity, and closed only in onDestroy.
     */
    private Cursor cursor;

    public static SharedPreferences _settings;

    /*
     * (non-Javadoc)
     * @see com.ixrovex.tdv.rockoftalk.activities.SettingAnimationBaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_categories);
        backIV = (ImageView) findViewById(R.id.setting_back_iv);
        backIV.setOnClickListener(this);

        categoryList = (ListView) findViewById(R.id.category_lv);

        // Rows come back ordered by _ID, so the list shows categories in insertion-id order.
        cursor = getContentResolver().query(UriHelper.getUri(CategoryTable.TABLE_NAME, null),
                new String[]{ CategoryTable.CATEGORY_NAME, CategoryTable.CATEGORY_SCORE, CategoryTable._ID },
                null, null, CategoryTable._ID );

        try {
            // On a fresh cursor moveToNext moves to the first row, so an empty or null cursor
            // skips the loop. If two rows share a name, the later row's score wins in both maps.
            if (cursor != null && cursor.moveToNext()) {
                do {
                		originalCategorySparse.put(cursor.getString(0), cursor.getDouble(1));
                    categorySparse.put(cursor.getString(0), cursor.getDouble(1));
                } while (cursor.moveToNext());
            }
            
            
      _settings = getSharedPreferences("SHARED_PREFERENCES_SHARE", 0);
      SharedPreferences.Editor editor = _settings.edit();
      // The flag needs at least two categories: for example, 2 rows store true, while 0 or 1 row
      // store false.
      if (originalCategorySparse.size() > 1) {
      	//-- Set true to display My Section in the menu
      	editor.putBoolean("IS_MYSECTION_DISPLAY_IN_MENU", true);
      }else{
      	//-- Set false to hide My Section in the menu
      	editor.putBoolean("IS_MYSECTION_DISPLAY_IN_MENU", false);
      }
      // Commit the edits!
      editor.commit();
      
        }
        catch (Exception e) {
        }

        // The flags value 3 combines FLAG_AUTO_REQUERY (1) and FLAG_REGISTER_CONTENT_OBSERVER (2).
        // An exception in the block above is swallowed, so the adapter is still built, possibly
        // with partly filled maps and no preference written.
        CategoryCursorAdapter cursorAdapter = new CategoryCursorAdapter(this, R.layout.setting_category_list_item, cursor, 3);
		categoryList.setAdapter(cursorAdapter);

      // Set up and GA screen tracking call
		Tracker mTracker = NewsPlayApplication.getInstance().getDefaultTracker();
		mTracker.setScreenName("MySections View");

		String userID = UserHelper.getCurrentUserID(NewsPlayApplication
				.getInstance().getApplicationContext());

		// The user id goes into custom dimension 13 only when it is non-empty; otherwise a plain
		// screen view is sent.
		if (!TextUtils.isEmpty(userID)) {
			mTracker.send(new HitBuilders.ScreenViewBuilder()
					.setCustomDimension(13, userID).build());
		} else {
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		mTracker.enableAdvertisingIdCollection(true);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {

        // The cursor is closed before the score comparison and before super.onDestroy.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        
        if (categorySparse != null && originalCategorySparse != null) {
        	try {
		        	// The first category whose live score differs from the snapshot, or that is
		        	// missing from the live map, triggers one server update and then breaks, so
		        	// several changes still send a single update. Example: snapshot World=2.0 and
		        	// live World=3.0 sends once; if every score matches, nothing is sent. Any
		        	// exception is swallowed.
		        	for (Map.Entry<String, Double> entry : originalCategorySparse.entrySet()) {
		        		if (categorySparse.containsKey(entry.getKey())) {
		        			double score = categorySparse.get(entry.getKey());
		        			if (score == entry.getValue()) {
		        				continue;
		        			}
		        		}
		        		// Send categories to the sever
		        		Log.d(TAG, "Send categories to sever...");
		            UserHelper.updateUserToServer(this, null);
		            TapjoyConnect.getTapjoyConnectInstance().actionComplete("TAPJOY_ACTION_ID");
		        		break;
		        	}
        	} catch (Exception e) {
        		// Do nothing
        	}
        }

        super.onDestroy();
    }

    /**
     * Each call handles whatever is pending in the pool. A category is written only if the live
     * map knows its name and its new score differs. The update matches rows by both name and user
     * id, then copies the new score into the live map so repeating the same choice causes no
     * second write. The pool is cleared afterwards, so entries with unknown names are dropped
     * rather than retried.
     */
    private void saveChanges( HashMap<String, CategoryPreference> savePool ) {
        
        if( savePool != null && ! savePool.isEmpty() ) {
            
            Uri uri = UriHelper.getUri(CategoryTable.TABLE_NAME, null);
            
            for( Map.Entry<String, CategoryPreference> categoryEntry : savePool.entrySet() ) {
                
                CategoryPreference category = categoryEntry.getValue();
                
                // Be sure to only update the table if the score has actually changed
                if( categorySparse != null && ! categorySparse.isEmpty() && category != null && categorySparse.containsKey(category.categoryName) ) {
                    double score = categorySparse.get(category.categoryName).doubleValue();
                    
                    // Example: the live map holds 2.0 and the user picks large (3), so one update
                    // runs; picking medium again (2) leaves the table untouched.
                    if( category.categoryScore != score ) {
                        int update_count = getContentResolver().update(uri, category.getContentValues(), 
                                CategoryTable.CATEGORY_NAME + " = ? AND " + CategoryTable.USER_ID + " = ?", 
                                new String[] {category.categoryName, category.userId });
                        
                        categorySparse.put(category.categoryName, category.categoryScore);
                        Log.w(TAG, "update_count : " + update_count + " for " + category.categoryName);
                    }   // END if
                    
                }   // END if 

            }   // END for

            savePool.clear();
        }   // END if
    }

    /**
     * Binds category rows and turns user input into CategoryPreference entries. Its savePool is
     * filled by onCheckedChanged and onClick and is emptied by saveChanges on every input.
     */
    private class CategoryCursorAdapter extends ResourceCursorAdapter implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

        private int layout;
        /**
         * Holds the holder built by the latest newView call and is overwritten for each new row,
         * which is why the posted runnables capture itemCache instead.
         */
        private CategoryListItemCache cache;
        private Context context;
        private HashMap<String, CategoryPreference> savePool = new HashMap<String, CategoryPreference>();

        public CategoryCursorAdapter(Context context, int layout, Cursor c, int flags) {
            super(context, layout, c, flags);
            this.layout = layout;
            this.context = context;
        }

        @Override
        public View newView(Context context, Cursor cursor, final ViewGroup parent) {
            // Inflates a row, looks up its controls once, and stores them in the view tag for
            // bindView. For each radio button it posts a runnable that enlarges the button's hit
            // rectangle vertically and installs it as a TouchDelegate on the button's parent
            // group.
            cache = new CategoryListItemCache();
            // The posted runnables run later, so they must keep this row's cache
            final CategoryListItemCache itemCache = cache;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout view = (RelativeLayout) inflater.inflate(layout, null, false);

            cache.group = (RadioGroup) view.findViewById(R.id.radiogroup_world);

            cache.radioSmall = (RadioButton) view.findViewById(R.id.radiosmall_world);
            final RadioGroup rs_parent = (RadioGroup) cache.radioSmall.getParent();
            // Posting waits until after the pending layout pass, so getHitRect returns laid-out
            // bounds. The small button grows 20 pixels up and down: a rect spanning 100 to 140
            // becomes 80 to 160.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    Rect r = new Rect();
                    itemCache.radioSmall.getHitRect(r);
                    r.top = r.top - 20;
                    r.bottom = r.bottom + 20;
                    rs_parent.setTouchDelegate(new TouchDelegate(r, itemCache.radioSmall));
                }
            });
            cache.radioMiddle = (RadioButton) view.findViewById(R.id.radiomiddle_world);
            final RadioGroup rm_parent = (RadioGroup) cache.radioMiddle.getParent();
            // The medium button grows by 10 pixels above and below.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    Rect r = new Rect();
                    itemCache.radioMiddle.getHitRect(r);
                    r.top = r.top - 10;
                    r.bottom = r.bottom + 10;
                    rm_parent.setTouchDelegate(new TouchDelegate(r, itemCache.radioMiddle));
                }
            });
            cache.radioLarge = (RadioButton) view.findViewById(R.id.radiolarge_world);
            final RadioGroup rl_parent = (RadioGroup) cache.radioLarge.getParent();
            // The large button grows by 5 pixels above and below.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    Rect r = new Rect();
                    itemCache.radioLarge.getHitRect(r);
                    r.top = r.top - 5;
                    r.bottom = r.bottom + 5;
                    rl_parent.setTouchDelegate(new TouchDelegate(r, itemCache.radioLarge));
                }
            });
            cache.categoryTV = (TextView) view.findViewById(R.id.setting_category_tv);
            cache.switch_on_off = (CheckBox) view.findViewById(R.id.setting_category_switch);
            cache.radioDisable = (RadioButton) view.findViewById(R.id.radio_disable);
            final RadioGroup rd_parent = (RadioGroup) cache.radioDisable.getParent();
            // The disable button also grows by 5 pixels above and below.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    Rect r = new Rect();
                    itemCache.radioDisable.getHitRect(r);
                    r.top = r.top - 5;
                    r.bottom = r.bottom + 5;
                    rd_parent.setTouchDelegate(new TouchDelegate(r, itemCache.radioDisable));
                }
            });
            // Attaching the tag lets bindView reuse these lookups instead of calling findViewById
            // again.
            view.setTag(cache);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CategoryListItemCache holder;
            // Builds the holder when a view arrives without a tag, so bindView works on views not
            // created by newView.
            if (view.getTag() == null) {
                holder = new CategoryListItemCache();
                holder.group = (RadioGroup) view.findViewById(R.id.radiogroup_world);
                holder.radioSmall = (RadioButton) view.findViewById(R.id.radiosmall_world);
                holder.radioMiddle = (RadioButton) view.findViewById(R.id.radiomiddle_world);
                holder.radioLarge = (RadioButton) view.findViewById(R.id.radiolarge_world);
                holder.radioDisable = (RadioButton) view.findViewById(R.id.radio_disable);
                holder.categoryTV = (TextView) view.findViewById(R.id.setting_category_tv);
                holder.switch_on_off = (CheckBox) view.findViewById(R.id.setting_category_switch);
                view.setTag(holder);
            }
            String categoryName = cursor.getString(cursor.getColumnIndex(CategoryTable.CATEGORY_NAME));
            // The score is read as an int, so a stored 2.0 becomes 2. Scores other than 0, 1, 2, 3
            // or 99 only get the cleared group and the name, and keep whatever drawables and
            // colour the recycled row already had.
            int categoryScore = cursor.getInt(cursor.getColumnIndex(CategoryTable.CATEGORY_SCORE));

            holder = (CategoryListItemCache) view.getTag();
            // Listeners are detached before the checked state is restored, so clearCheck and
            // setChecked during binding do not look like user input and write to the provider.
            holder.group.setOnCheckedChangeListener(null);
            holder.group.clearCheck();
            holder.categoryTV.setText(categoryName);

            holder.switch_on_off.setOnCheckedChangeListener(null);
            // Score 0 shows no radio checked and the switch off, while score 3 checks large and
            // turns the switch on; scores 1 and 2 check the matching radio and leave the switch as
            // it was.
            if (categoryScore == 0) {
                holder.categoryTV.setTextColor(getResources().getColor(R.color.setting_item_desc_text_color));
                holder.radioDisable.setButtonDrawable(R.drawable.icon_disable_blue);
                holder.radioSmall.setButtonDrawable(R.drawable.news_play_category_radio_low);
                holder.radioMiddle.setButtonDrawable(R.drawable.news_play_category_radio_medium);
                holder.radioLarge.setButtonDrawable(R.drawable.news_play_category_radio_large);
                holder.group.clearCheck();
                holder.switch_on_off.setChecked(false);
            } else if (categoryScore == 1) {
                holder.categoryTV.setTextColor(getResources().getColor(R.color.setting_item_desc_text_color));
                holder.radioDisable.setButtonDrawable(R.drawable.icon_disable_blue);
                holder.radioSmall.setButtonDrawable(R.drawable.news_play_category_radio_low);
                holder.radioMiddle.setButtonDrawable(R.drawable.news_play_category_radio_medium);
                holder.radioLarge.setButtonDrawable(R.drawable.news_play_category_radio_large);
                holder.radioSmall.setChecked(true);
                holder.radioMiddle.setChecked(false);
                holder.radioLarge.setChecked(false);
            } else if (categoryScore == 2) {
                holder.categoryTV.setTextColor(getResources().getColor(R.color.setting_item_desc_text_color));
                holder.radioDisable.setButtonDrawable(R.drawable.icon_disable_blue);
                holder.radioSmall.setButtonDrawable(R.drawable.news_play_category_radio_low);
                holder.radioMiddle.setButtonDrawable(R.drawable.news_play_category_radio_medium);
                holder.radioLarge.setButtonDrawable(R.drawable.news_play_category_radio_large);
                holder.radioSmall.setChecked(false);
                holder.radioMiddle.setChecked(true);
                holder.radioLarge.setChecked(false);
            } else if (categoryScore == 3) {
                holder.categoryTV.setTextColor(getResources().getColor(R.color.setting_item_desc_text_color));
                holder.radioDisable.setButtonDrawable(R.drawable.icon_disable_blue);
                holder.radioSmall.setButtonDrawable(R.drawable.news_play_category_radio_low);
                holder.radioMiddle.setButtonDrawable(R.drawable.news_play_category_radio_medium);
                holder.radioLarge.setButtonDrawable(R.drawable.news_play_category_radio_large);
                holder.radioSmall.setChecked(false);
                holder.radioMiddle.setChecked(false);
                holder.radioLarge.setChecked(true);
                holder.switch_on_off.setChecked(true);
            } else if (categoryScore == 99) {
                holder.categoryTV.setTextColor(getResources().getColor(R.color.list_date_gray));
                holder.radioDisable.setButtonDrawable(R.drawable.icon_disable_gray);
                holder.radioSmall.setButtonDrawable(R.drawable.icon_disable_low_circle);
                holder.radioMiddle.setButtonDrawable(R.drawable.icon_disable_middle_circle);
                holder.radioLarge.setButtonDrawable(R.drawable.icon_disable_high_circle);
            }

            // The brand setting picks one input style per row, and the matching listener is
            // attached only after the state is set.
            if (BrandPermission.settingMySectionThreeRoundStyle()) {
                holder.group.setOnCheckedChangeListener(this);
                holder.group.setVisibility(View.VISIBLE);
                holder.switch_on_off.setVisibility(View.GONE);
            } else {
                holder.switch_on_off.setOnClickListener(this);
                holder.group.setVisibility(View.GONE);
                holder.switch_on_off.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // clearCheck reports -1, which is logged and not saved.
            if (checkedId == -1) {
                Log.i(TAG, "radiogroup cleared");
            } else {
                // The category name is read from the row layout that holds the group, and its
                // trimmed text is used as the key in savePool and the live map.
                TextView setting_category_tv = (TextView) ((RelativeLayout) group.getParent()).findViewById(R.id.setting_category_tv);
                String new_category_tv = setting_category_tv.getText().toString().trim();

                // The pending entry for this name is reused if present; otherwise a new one is
                // created, with the user id filled only when a current user exists.
                CategoryPreference categoryPreference = savePool.get(new_category_tv);
                if (categoryPreference == null) {
                    categoryPreference = new CategoryPreference();
                    categoryPreference.categoryName = new_category_tv;
                    User currentUser = UserHelper.getCurrentUser(this.context);
                    if (currentUser != null)
                        categoryPreference.userId = currentUser.userId;
                    savePool.put(new_category_tv, categoryPreference);
                }
                // Radio ids map to scores: disable 99, small 1, medium 2, large 3. The name turns
                // gray only for disable.
                switch (checkedId) {
                    case R.id.radio_disable:
                        categoryPreference.categoryScore = 99;
                        setting_category_tv.setTextColor(getResources().getColor(R.color.list_date_gray));
                        break;
                    case R.id.radiosmall_world:
                        categoryPreference.categoryScore = 1;
                        setting_category_tv.setTextColor(getResources().getColor(R.color.setting_item_desc_text_color));
                        break;
                    case R.id.radiomiddle_world:
                        categoryPreference.categoryScore = 2;
                        setting_category_tv.setTextColor(getResources().getColor(R.color.setting_item_desc_text_color));
                        break;
                    case R.id.radiolarge_world:
                        categoryPreference.categoryScore = 3;
                        setting_category_tv.setTextColor(getResources().getColor(R.color.setting_item_desc_text_color));
                        break;
                }
                savePool.put(new_category_tv, categoryPreference);

                // Saving right away means the pool never holds more than the change just made.
                SettingCategories.this.saveChanges(savePool);
            }
        }

        @Override
        public void onClick(View v) {

            // v is the switch itself, and findViewById returns the view itself when its own id
            // matches.
            CheckBox setting_category_switch = (CheckBox) v.findViewById(R.id.setting_category_switch);
            TextView setting_category_tv = (TextView) ((RelativeLayout) setting_category_switch.getParent()).findViewById(R.id.setting_category_tv);
            String new_category_tv = setting_category_tv.getText().toString().trim();

            CategoryPreference categoryPreference = savePool.get(new_category_tv);
            if (categoryPreference == null) {
                categoryPreference = new CategoryPreference();
                categoryPreference.categoryName = new_category_tv;
                User currentUser = UserHelper.getCurrentUser(this.context);
                if (currentUser != null)
                    categoryPreference.userId = currentUser.userId;
                savePool.put(new_category_tv, categoryPreference);
            }
            switch (v.getId()) {
                case R.id.setting_category_switch:
                    // The checkbox has already toggled by the time onClick runs, so checked maps
                    // to score 3 and unchecked to 0. The setChecked calls only restate that state.
                    if (!setting_category_switch.isChecked()) {
                        setting_category_switch.setChecked(false);
                        categoryPreference.categoryScore = 0;
                    } else {
                        setting_category_switch.setChecked(true);
                        categoryPreference.categoryScore = 3;
                    }
                    break;
            }
            savePool.put(new_category_tv, categoryPreference);

            SettingCategories.this.saveChanges(savePool);
        }

        /**
         * Row view holder stored as the view tag; it has one field per control that bindView
         * updates.
         */
        final class CategoryListItemCache {
            RadioGroup group;
            RadioButton radioSmall;    // Radio button - low
            RadioButton radioMiddle;    // Radio button - medium
            RadioButton radioLarge;    // Radio button - large
            RadioButton radioDisable;    // Radio button - disable
            TextView categoryTV;
            CheckBox switch_on_off;
        }
    }

    /**
     * Handles the back image. Onboarding screens close without opening MainActivity; otherwise
     * super.finish() runs the base override, which starts MainActivity first.
     */
    @Override
    public void onClick(View view) {
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("start_setting_section_on_boarding", false)) {
            directFinish();
        } else {
            super.finish();
        }
    }
}
