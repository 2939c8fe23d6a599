/*
 * Finds the device's position from the network or GPS provider, reverse-geocodes it into a
 * LocationJsonObject, and returns it either as an object or as its string form. The two public
 * lookups share the same provider choice and fields; when no last-known fix exists they register
 * this object as a listener on the main looper. onLocationChanged then stores the fix and
 * unregisters, so a later lookup can use it. Each lookup replaces currentLocationJson and
 * location_lat_lon.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.json.LocationJsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CurrentLocationHelper implements LocationListener {
	private static final String TAG = CurrentLocationHelper.class
			.getSimpleName();
	private LocationJsonObject currentLocationJson;

	/**
	 * Kept between calls, so a fix stored here by an earlier lookup or by onLocationChanged is
	 * still used when a later lookup finds no newer one.
	 */
	private Location currentLocation;
	private LocationManager locationManager;
	/**
	 * Holds "lat,lon" built from Double.toString, or an empty string when no location is known.
	 */
	private String location_lat_lon;

	public String getCurrLocation(Context context) {
		currentLocationJson = new LocationJsonObject();

		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		boolean NetworkEnabled = false;
		String provider = null;

		// network is preferred over gps
		try {
			// exceptions will be thrown if network provider is not permitted.
			NetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (NetworkEnabled) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else if (locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER))
				provider = LocationManager.GPS_PROVIDER;
			else {
				// When neither provider is enabled, the raw allowed-providers setting is used; it
				// only goes further if it reads exactly "gps" or "network", ignoring case.
				provider = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				if (provider.equals("")) {
				}

			}
		} catch (Exception ex) {
			// Any failure while choosing a provider is logged and leaves provider null, which
			// skips both lookup branches below.
			Log.e(TAG, ex.getMessage());
			Log.d(TAG,
					"Null pointer exception here in getCurrLocation");
		}
		try {
			if (provider != null
					&& provider.toLowerCase(java.util.Locale.US).equals("gps")) {
				currentLocation = locationManager
						.getLastKnownLocation(provider);
				if (currentLocation == null) {
					// Asks for GPS updates at least 1 ms and 100 m apart; a fix arrives later
					// through onLocationChanged, so the reread below only sees what the manager
					// already has.
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 1, 100, this,
							Looper.getMainLooper());
					Log.d("GPS", "GPS Enabled");
					if (locationManager != null) {
						currentLocation = locationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					}
				}
			}

			else if (provider != null
					&& provider.toLowerCase(java.util.Locale.US).equals(
					"network")) {
				currentLocation = locationManager
						.getLastKnownLocation(provider);
				if (currentLocation == null) {
					// Network updates use 0 ms and 0 m, so the first fix the provider reports is
					// delivered.
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 0, this,
							Looper.getMainLooper());
					if (locationManager != null) {
						currentLocation = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					}
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		if (null != currentLocation) {
			currentLocationJson.lat = currentLocation.getLatitude();
			currentLocationJson.lon = currentLocation.getLongitude();
			// Replaces the object built above with a new one that carries the same coordinates
			// plus any address fields.
			currentLocationJson = getLocationJsonFromLatlon(
					currentLocationJson.lat, currentLocationJson.lon);
			location_lat_lon = Double.toString(currentLocationJson.lat) + ","
					+ Double.toString(currentLocationJson.lon);
			if (locationManager != null) {
				// Once a location is found, no further listener updates are needed.
				locationManager.removeUpdates(CurrentLocationHelper.this);
			}
			return currentLocationJson.toString();
		} else {
			location_lat_lon = "";
			return null;
		}
	}

	/**
	 * Asks the Geocoder for at most one address; an IOException returns only the coordinates, and
	 * any address field the Geocoder leaves empty stays null.
	 */
	private LocationJsonObject getLocationJsonFromLatlon(double lat, double lon) {
		LocationJsonObject locationJsonObject = new LocationJsonObject();
		locationJsonObject.lat = lat;
		locationJsonObject.lon = lon;
		List<Address> addresses = null;

		Geocoder geocoder = new Geocoder(NewsPlayApplication.getInstance(),
				Locale.getDefault());

		try {
			addresses = geocoder.getFromLocation(lat, lon, 1);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Exception in geocoder");
			return locationJsonObject;
		}

		if (addresses != null && addresses.size() > 0
				&& addresses.get(0) != null) {
			locationJsonObject.street = addresses.get(0).getThoroughfare();// gets
																			// street
																			// name
			locationJsonObject.city = addresses.get(0).getLocality();
			locationJsonObject.state = addresses.get(0)
					.getAdminArea();
			locationJsonObject.country = addresses.get(0)
					.getCountryName();
			locationJsonObject.zipCode = addresses.get(0)
					.getPostalCode();
		}

		return locationJsonObject;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Keeps only one fix per request: the listener is removed as soon as the first update
		// arrives.
		currentLocation = location;
		if (null != currentLocation) {
			location_lat_lon = Double.toString(currentLocation.getLatitude())
					+ "," + Double.toString(currentLocation.getLongitude());
		} else {
			location_lat_lon = "";
		}
		// Relies on locationManager having been set by a lookup, which is what registered this
		// listener.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Same provider choice and lookup as getCurrLocation, but returns the object itself, and a
	 * SecurityException from the location calls is not caught here and reaches the caller.
	 */
	public LocationJsonObject getCurrentLocationJson(Context context) {
		currentLocationJson = new LocationJsonObject();
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		boolean NetworkEnabled = false;
		String provider = null;

		// network is preferred over gps
		try {
			// exceptions will be thrown if network provider is not permitted.
			NetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (NetworkEnabled) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else if (locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER))
				provider = LocationManager.GPS_PROVIDER;
			else {
				provider = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				if (provider.equals("")) {
				}

			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
			Log.d(TAG,
					"Null pointer exception here in getCurrLocation");
		}
		if (provider != null
				&& provider.toLowerCase(java.util.Locale.US).equals("gps")) {
			currentLocation = locationManager.getLastKnownLocation(provider);
			if (currentLocation == null) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1, 100, this,
						Looper.getMainLooper());
				Log.d("GPS", "GPS Enabled");
				if (locationManager != null) {
					currentLocation = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				}
			}
		}

		else if (provider != null
				&& provider.toLowerCase(java.util.Locale.US).equals("network")) {
			currentLocation = locationManager.getLastKnownLocation(provider);
			if (currentLocation == null) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, this,
						Looper.getMainLooper());
				if (locationManager != null) {
					currentLocation = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				}
			}
		}
		if (null != currentLocation) {
			currentLocationJson.lat = currentLocation.getLatitude();
			currentLocationJson.lon = currentLocation.getLongitude();
			currentLocationJson = getLocationJsonFromLatlon(
					currentLocationJson.lat, currentLocationJson.lon);
			location_lat_lon = Double.toString(currentLocationJson.lat) + ","
					+ Double.toString(currentLocationJson.lon);
			if (locationManager != null) {
				locationManager.removeUpdates(CurrentLocationHelper.this);
			}
			return currentLocationJson;
		} else {
			location_lat_lon = "";
			return null;
		}
	}

}
