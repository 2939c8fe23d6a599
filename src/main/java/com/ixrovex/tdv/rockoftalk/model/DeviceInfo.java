package com.ixrovex.tdv.rockoftalk.model;

import com.ixrovex.tdv.rockoftalk.json.DeviceInfoJsonObject;

/**
 * The device the app runs on (id, OS name and version).
 */
public class DeviceInfo extends DeviceInfoJsonObject {
}
