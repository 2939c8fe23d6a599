// Stand-in for the Bosch mySPIN server SDK (com.bosch.myspin.serversdk.OnCarDataChangeListener),
// which no registry serves: the car data a connected head unit reports.
package com.bosch.myspin.serversdk;

import android.location.Location;

public interface OnCarDataChangeListener {

    void onLocationUpdate(Location location);

    void onDayNightModeChanged(boolean setMode);

    void onCarStationaryStatusChanged(boolean setStatus);
}
