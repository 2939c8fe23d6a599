package vallelin.sdk.model;

import android.content.Context;

/**
 * Device facts gathered for reporting. Methods that take a Context use it to look up system
 * services.
 */
public interface DeviceInfo {
    public String getDeviceType();
    public String getNetworkType(Context context);
    public void setDeviceId(String deviceId);
    public String getAudioRoute();
    public String getCarrier(Context context);
    public String getDeviceId(Context context);
    public boolean canMakePhoneCalls();

    /**
     * Refreshes what may have changed since the last ad, such as the carrier.
     */
    public void update(Context context);
}
