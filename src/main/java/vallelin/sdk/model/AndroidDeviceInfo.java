package vallelin.sdk.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import vallelin.sdk.XappAds;

/**
 * Most state is static, so every instance shares the device ID, carrier name and Bluetooth
 * profile.
 */
public class AndroidDeviceInfo implements DeviceInfo {

    private static final String logTag = AndroidDeviceInfo.class.getName();
    public static String carrierName = "unknown";
    private static String deviceIdFile = "XAPP_DEVICE_ID_FILE";
    private static String deviceIdPrefsKey = "XAPP_DEVICE_ID_PREFS_KEY";
    private static String deviceId;
    private static String phoneLabel = "Phone";
    private static String audioRouteFailedMessage = "AUDIO_ROUTE_DETECTION_FAILED";
    static BluetoothProfile profile;
    static BluetoothHeadset headset;

    /**
     * Read once when the class loads. It is null on devices without Bluetooth support.
     */
    private static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    // This will get the bluetooth adapter if it's available.
    public AndroidDeviceInfo() {
        // getProfileProxy needs API 11. The headset proxy arrives later through
        // BluetoothProfileListener, so profile can still be null on early calls.
        if (bluetoothAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            bluetoothAdapter.getProfileProxy(XappAds.getInstance().getApplicationContext(), new BluetoothProfileListener(this),BluetoothProfile.HEADSET);
        }
    }

    /**
     * Gets the type of the device for reporting to suggest endpoints
     *
     * @return The string representation of the device type
     */
    @Override
    public final String getDeviceType() {
        return Build.DEVICE;
    }

    /**
     * Determines the currently connected network type (WWAN, WIFI, NO CONNECTION,
     * etc.)
     *
     * @param context The application's android context.
     * @return The string representation of the currently open network connection type.
     */
    @Override
    public final String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNet = cm.getActiveNetworkInfo();
        // With no active network the result is UNKNOWN, not NO_CONNECTION.
        if (activeNet == null) {
            return "UNKNOWN";
        }

        // Every mobile subtype (DUN, HIPRI, MMS, SUPL) is reported as WWAN. A connected network of
        // any unlisted type falls through to UNKNOWN.
        if (activeNet.isConnected() && activeNet.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        } else if (activeNet.isConnected() && activeNet.getType() == ConnectivityManager.TYPE_DUMMY) {
            return "DUMMY";
        } else if (activeNet.isConnected() && activeNet.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "ETHERNET";
        } else if (activeNet.isConnected() && activeNet.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "WWAN";
        } else if (activeNet.isConnected() && activeNet.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
            return "WWAN";
        } else if (activeNet.isConnected() && activeNet.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI) {
            return "WWAN";
        } else if (activeNet.isConnected() && activeNet.getType() == ConnectivityManager.TYPE_MOBILE_MMS) {
            return "WWAN";
        } else if (activeNet.isConnected() && activeNet.getType() == ConnectivityManager.TYPE_MOBILE_SUPL) {
            return "WWAN";
        } else if (activeNet.isConnected() && activeNet.getType() == ConnectivityManager.TYPE_WIMAX) {
            return "WIMAX";
        } else if (!activeNet.isConnected()) {
            // Reached only for a disconnected network, since every earlier branch requires a
            // connection.
            return "NO_CONNECTION";
        }
        return "UNKNOWN";
    }

    /**
     * Assigns a device id to this device.
     *
     * @param id The id the device should use.
     */
    @Override
    public final void setDeviceId(String id) {
        // Replaced by the next getDeviceId call, which reloads the value from shared preferences.
        deviceId = id;
    }

    /**
     * Retrieves the incoming audioroute for the user's navigation/app audio.
     * This may be the bluetooth that is connected or it may be a wired connection.
     *
     * @return String A human readable string that represents the name of the bluetooth that is currently connected.
     *    If there is more than one it will concatenate the names together.
     */
    @Override
    public final String getAudioRoute() {

        AudioManager manager = (AudioManager)XappAds.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        String audioRoute = "";

        // A wired headset takes precedence over Bluetooth. The speakerphone is considered only
        // when no other route was found.
        if(manager.isWiredHeadsetOn()){
            audioRoute = "Wired Headset";
        }
        else if(manager.isBluetoothA2dpOn() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            audioRoute = "";
            // Names of all connected bonded devices are joined with no separator, so "CarKit" and
            // "Headset" give "CarKitHeadset".
            BluetoothDevice[] pairedDevices = bta.getBondedDevices().toArray(new BluetoothDevice[bta.getBondedDevices().size()]);
            // profile is set only after the proxy connects. Until then the Bluetooth branch gives
            // an empty route and falls back to the phone.
            if(profile != null){
                for(int i = 0 ; i < pairedDevices.length ; i++){
                    if(profile.getConnectionState(pairedDevices[i]) == BluetoothProfile.STATE_CONNECTED){
                        audioRoute += pairedDevices[i].getName();
                    }
                }
            }
        }

        if(audioRoute.equals("")){
            if(manager.isSpeakerphoneOn()){
                audioRoute = "Phone Speaker";
            }
            else{
                audioRoute = "Phone";
            }
        }

        return audioRoute;
    }

    /**
     * Gets the name of the carrier associated with the phone.
     *
     * @param context The application's android context.
     * @return The string name of the carrier for the phone or "unknown" if it can not be determined.
     */
    @Override
    public final String getCarrier(Context context){
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // The static field keeps the raw operator name, but null or blank names are returned as
        // "unknown".
        carrierName = manager.getNetworkOperatorName();
        return carrierName == null || carrierName.trim().equals("") ? "unknown" : carrierName;
    }

    /**
     * Uses the context to determine an ID for the device.  The following scheme is used to assign the ID.
     * If the device id has been saved in shared preferences return that.  If not assign a new one.
     * If the Android SDK version is 9+ then the secure Android ID will be used, or the serial if that ID is the known broken value.
     * For any versions < attempt to use the telephony device id, and otherwise a randomly assigned UUID.
     *
     * @param context The application's android context.
     * @return The device's id or a generated string if it can not be obtained.
     */
    @Override
    public final String getDeviceId(Context context){
        int sdkVersion = Build.VERSION.SDK_INT;
        // A secure ID equal to this constant is replaced by the build serial.
        final String ANDROID_ID_BUG_WORKAROUND = "9774d56d682e549c";
        String androidId = Settings.Secure.ANDROID_ID;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SharedPreferences sharedPrefs = context.getSharedPreferences(deviceIdFile, 0);

        // A stored ID is reused, so the same value comes back across launches.
        deviceId = sharedPrefs.getString(deviceIdPrefsKey, null);

        if(deviceId == null || deviceId.equals(androidId)){
            // The else-if branches run only below API 9: the telephony ID is tried first, then a
            // random UUID.
            if (sdkVersion >= 9) {
                String secureId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (!ANDROID_ID_BUG_WORKAROUND.equals(secureId)) {
                    deviceId = secureId;
                }
                else {
                    deviceId = Build.SERIAL;
                }
            }
            else if(tm != null && tm.getDeviceId() != null){
                deviceId = tm.getDeviceId();
            }
            else {
                deviceId = UUID.randomUUID().toString();
            }

        }

        // Written back on every call, even when unchanged. commit() writes synchronously.
        sharedPrefs.edit().putString(deviceIdPrefsKey, deviceId).commit();

        return deviceId;
    }

    /**
     * Uses the android telephony manager service to determine if the device reports a phone number.
     */
    @Override
    public final boolean canMakePhoneCalls()
    {
        TelephonyManager s = (TelephonyManager)XappAds.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Only null counts as having no number; an empty string counts as a number.
        return s.getLine1Number() != null;
    }

    /**
     * Reads the carrier again, since the device may have roamed since the last ad.
     */
    @Override
    public final void update(Context context) {
        getCarrier(context);
    }
}
