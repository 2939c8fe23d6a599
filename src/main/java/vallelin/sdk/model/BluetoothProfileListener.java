/*
 * Stores the profile proxy requested in the AndroidDeviceInfo constructor in the shared static
 * profile that getAudioRoute reads. Disconnection clears it, so getAudioRoute then skips the
 * bonded-device scan.
 */
package vallelin.sdk.model;

import android.bluetooth.BluetoothProfile;

final class BluetoothProfileListener implements BluetoothProfile.ServiceListener {
  final AndroidDeviceInfo device;

  BluetoothProfileListener(AndroidDeviceInfo device) {
    this.device = device;
  }

  @Override
  public final void onServiceConnected(int profileType, BluetoothProfile bluetoothProfile) {
    AndroidDeviceInfo.profile = bluetoothProfile;
  }

  @Override
  public final void onServiceDisconnected(int profileType) {
    if (profileType == BluetoothProfile.HEADSET) {
      AndroidDeviceInfo.headset = null;
    }
    AndroidDeviceInfo.profile = null;
  }
}
