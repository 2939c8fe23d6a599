// Stand-in for the Bosch mySPIN server SDK (com.bosch.myspin.serversdk.MySpinServerSDK), which no
// registry serves: the car's head unit. No car is attached here, so it is not connected until the
// start or a test calls connect(); each change of the connection is told to the registered
// listeners on the main thread. Car data listeners are kept; no car here reports data.
package com.bosch.myspin.serversdk;

import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MySpinServerSDK {

    private static final String TAG = "MySpinServerSDK";

    public interface ConnectionStateListener {
        void onConnectionStateChanged(boolean connected);
    }

    private static final MySpinServerSDK instance = new MySpinServerSDK();

    private final List<ConnectionStateListener> connectionStateListeners = new ArrayList<ConnectionStateListener>();
    private final List<OnCarDataChangeListener> carDataListeners = new ArrayList<OnCarDataChangeListener>();
    private final List<Dialog> dialogs = new ArrayList<Dialog>();
    private Application application;
    private volatile boolean connected;

    public static MySpinServerSDK sharedInstance() {
        return instance;
    }

    public void registerApplication(Application application) throws MySpinException {
        if (application == null) {
            throw new MySpinException("application is null");
        }
        this.application = application;
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void registerConnectionStateListener(ConnectionStateListener listener) throws MySpinException {
        if (listener != null && !connectionStateListeners.contains(listener)) {
            connectionStateListeners.add(listener);
        }
    }

    public synchronized void unregisterConnectionStateListener(ConnectionStateListener listener) throws MySpinException {
        connectionStateListeners.remove(listener);
    }

    public synchronized void registerCarDataChangedListener(OnCarDataChangeListener listener) throws MySpinException {
        if (listener != null && !carDataListeners.contains(listener)) {
            carDataListeners.add(listener);
        }
    }

    public synchronized void unregisterCarDataChangedListener(OnCarDataChangeListener listener) throws MySpinException {
        carDataListeners.remove(listener);
    }

    /** A dialog shown while connected goes to the car's screen; here it stays on the phone's. */
    public synchronized void registerDialog(Dialog dialog) throws MySpinException {
        if (dialog == null) {
            throw new MySpinException("dialog is null");
        }
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    /** The car's head unit connects (the start or a test plugs the phone in). */
    public void connect() {
        setConnected(true);
    }

    /** The car's head unit disconnects. */
    public void disconnect() {
        setConnected(false);
    }

    private void setConnected(final boolean isConnected) {
        if (connected == isConnected) {
            return;
        }
        connected = isConnected;
        Log.d(TAG, (isConnected ? "connected" : "disconnected") + (application != null ? " for " + application.getPackageName() : ""));
        onMainThread(new Runnable() {
            @Override
            public void run() {
                for (ConnectionStateListener listener : connectionStateListeners()) {
                    listener.onConnectionStateChanged(isConnected);
                }
            }
        });
    }

    private synchronized List<ConnectionStateListener> connectionStateListeners() {
        return new ArrayList<ConnectionStateListener>(connectionStateListeners);
    }

    private static void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
