/*
 * Shows the first-run screen: terms text with clickable links, a background image and a play
 * button. Pressing play stores the agreement flag, returns result 2 and closes with a fade. While
 * a mySPIN connection is up, the content is hidden and a dialog that the user cannot dismiss is
 * shown. updateView switches between the two states and runs on create, on resume and on each
 * connection change. The connection listener is registered only between onStart and onStop. On
 * destroy, the dialog is dismissed, the decoded bitmap is recycled and drawables are detached from
 * the whole view tree.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.serversdk.MySpinException;
import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.tasks.CreateListenerId;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;

import java.io.IOException;
import java.io.InputStream;

public class OnBoardingActivity extends Activity implements MySpinServerSDK.ConnectionStateListener {
    private static final String TAG = OnBoardingActivity.class.getSimpleName();
    private TextView termsTV;
    private ImageView playIV;
    private AlertDialog mDialog;
    private ImageView               mBgImg;
    /**
     * The current depth while walking the view tree. It limits the recursion in
     * leakCleanUpChildsDrawables to 256 levels.
     */
    private int mStackRecursions;
    private View                     mStartedGroupView;
    /**
     * The root of the content view, kept so onDestroy can walk it. It is set to null on cleanup,
     * so the walk runs only once.
     */
    public ViewGroup           mLeakContentView;
    private Bitmap mBitmap;
    private CreateListenerId createIdTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate...");
        // The layout is inflated by hand rather than by resource id so the root view can be kept
        // in mLeakContentView.
        ViewGroup v = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.onboarding_activity2, null);
        setContentView(v);
        mLeakContentView = v;

        termsTV = (TextView)findViewById(R.id.on_boarding_terms_tv);
        // LinkMovementMethod is what makes the links in the terms text respond to taps.
        termsTV.setMovementMethod(LinkMovementMethod.getInstance());
        playIV = (ImageView)findViewById(R.id.on_boarding_play_iv);
        mBgImg = (ImageView) findViewById(R.id.iv_on_boarding_img);
        // On a new instance mBitmap is null, so the background is decoded here on every create.
        if(mBitmap==null||mBitmap.isRecycled()){
            mBitmap = readBitMap(this, R.drawable.bg_news);
        }
        mBgImg.setImageBitmap(mBitmap);
        mStartedGroupView = findViewById(R.id.ll_on_boarding_started);
        playIV.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The result code is set and the agreement is stored before finish, so the caller
                // sees both when the activity returns.
                setResult(2);
                SharedPreferenceHelper.setAgreeWithPrivacyAndTerms(true);
                OnBoardingActivity.this.finish();
                OnBoardingActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }});
        updateView();

        // The listener id task starts only when a network is available. This class does not try
        // again later.
        if(NewsPlayNetworkManager.isConnected(this))
        {
            createIdTask = new CreateListenerId(this);
            createIdTask.execute();
        }
    }

    private void showAlertDialog() {
        if (mDialog == null) {
            // The dialog is built once and reused on every connection.
            mDialog = new AlertDialog.Builder(this).setTitle("Notices")
                    .setMessage("Please disconnect and complete the on-boarding using your mobile device.")
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            Log.d(TAG, "AlertDialog On Key = " + keyCode);
                            return true;
                        }
                    }).create();
            mDialog.setCanceledOnTouchOutside(false);
              try {
             // If registering with mySPIN fails, the error is logged and the dialog is still
             // shown.
             MySpinServerSDK.sharedInstance().registerDialog(mDialog);
            }catch (MySpinException e) {
                Log.e(TAG, "mDetailFavorite.setOnClickListener, " + e.toString());
            }
        }

        // The isShowing check keeps repeated updateView calls from showing the dialog twice.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }


    private void cancelAlertDialog(){
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            // Connection changes that happen while the activity is stopped are not delivered here.
            // They are picked up by the updateView call in onResume.
            MySpinServerSDK.sharedInstance().registerConnectionStateListener(this);
        } catch (MySpinException e) {
            Log.e(TAG, "onStart(), " + e.toString());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            MySpinServerSDK.sharedInstance().unregisterConnectionStateListener(this);
        } catch (MySpinException e) {
            Log.e(TAG, "onStop(), " + e.toString());
        }
    }


    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()...");
        // The dialog is dismissed before super.onDestroy so it is not left on screen after the
        // activity goes.
        cancelAlertDialog();
        super.onDestroy();
        // The isRecycled check means the bitmap is only recycled once.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        leakCleanUpRootView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateView();
    }



    @Override
    public void onConnectionStateChanged(boolean isConnected) {
        updateView();
    }


    private void updateView(){
        // Calling this repeatedly is harmless. Connected hides the image, the play button and the
        // start group and shows the dialog. Disconnected reverses each of these.
        if (MySpinServerSDK.sharedInstance().isConnected()) {
            Log.d(TAG, "mySPIN in connected");
            showAlertDialog();
            if (mBgImg != null) {
                mBgImg.setVisibility(View.GONE);
            }
            if (playIV != null) {
                playIV.setVisibility(View.GONE);
            }
            if (mStartedGroupView != null) {
                mStartedGroupView.setVisibility(View.GONE);
            }

        } else {
            cancelAlertDialog();
            if (mBgImg != null) {
                mBgImg.setVisibility(View.VISIBLE);
            }
            if (playIV != null) {
                playIV.setVisibility(View.VISIBLE);
            }
            if (mStartedGroupView != null) {
                mStartedGroupView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Cleans up the drawables of all views in the content view so that references
     * held inside Android classes get released.
     */
    public void leakCleanUpRootView() {
        if (mLeakContentView != null) {
            // The field is cleared before the walk, so a second call finds null and returns at
            // once. The depth counter is reset for the new walk.
            ViewGroup v = mLeakContentView;
            mLeakContentView = null;
            mStackRecursions = 0;
            leakCleanUpChildsDrawables(v);
            // System.gc only asks the runtime to collect. It does not guarantee that a collection
            // runs.
            System.gc();
        }
    }

    /**
     * Clean up all drawable resources of attached childs of the passed view.
     * @param v The view whose child shuld be cleaned.
     */
    private void leakCleanUpChildsDrawables(View v) {
        if (v != null) {
            try {
                // For a view that is not a ViewGroup, the cast throws and is caught, so leaf views
                // go straight to the drawable cleanup. The loop stops descending when the depth
                // counter reaches 256. A view at that depth is still cleaned, but its children are
                // not visited.
                ViewGroup group = (ViewGroup)v;
                int childs = group.getChildCount();
                for (int i = 0; i < childs && 256 > mStackRecursions; i++) {
                    mStackRecursions ++;
                    leakCleanUpChildsDrawables(group.getChildAt(i));
                    mStackRecursions --;
                }
            } catch (Throwable t) {
            }
            // Children are cleaned first and then the view itself.
            leakCleanUpDrawables(v);
        }
    }

    /**
     * Removes references on drawable resources of the passed view.
     * @param v The view to clean up.
     */
    private void leakCleanUpDrawables(View v) {
        if (v != null) {
            try {
                if (v.getBackground() != null) {
                    // Clearing the callback stops the background drawable from referring back to
                    // this view.
                    v.getBackground().setCallback(null);
                }
            } catch (Throwable t) {
            }
            try {
                v.setBackgroundDrawable(null);
            } catch (Throwable t) {
            }
            // The cast fails for any view that is not an ImageView and is caught. Each step has
            // its own try, so one failure does not skip the others.
            try {
                ImageView imageView = (ImageView)v;
                imageView.setImageDrawable(null);
                imageView.setBackgroundDrawable(null);
            } catch (Throwable t) {
            }
        }
    }

    private Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888. For example,
        // 1080x1920 takes about 4 MB rather than 8 MB.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is,null,opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "readBitMap(), " + e.toString());
            }
        }
    }
}
