package com.ixrovex.tdv.rockoftalk.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.R;

/**
 * Connectivity checks and the one "not connected" dialog the app shows over its current activity.
 */
public class NewsPlayNetworkManager {

    private static final String TAG = NewsPlayNetworkManager.class.getSimpleName();

    /**
     * The dialog last shown by showNotConnectedDialog; media buttons are ignored while it shows.
     */
    public static AlertDialog networkDialog;

    /**
     * Told when the connection comes back or goes away.
     */
    public interface ConnectivityListener {
        void onConnectionEstablished();

        void onConnectionLost();
    }

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean networkConnected(Context context) {
        return isConnected(context);
    }

    public boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    /**
     * Shows the dialog over the activity, once: a dialog already showing is left as it is. A null
     * or finishing activity shows nothing.
     */
    public static void showNotConnectedDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, "showNotConnectedDialog(), no activity to show the dialog over");
            return;
        }
        if (networkDialog != null && networkDialog.isShowing()) {
            return;
        }
        networkDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.network_not_connected_title)
                .setMessage(R.string.network_not_connected_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        networkDialog.show();
    }

    public static void hideDialogIfShowing() {
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }
    }
}
