/*
 * Parses a login response JSON object into an OklahomanLoginJsonObject with gson's streaming
 * JsonReader. It reads success, message, e_id and profile_id, skips other keys and null values,
 * and always returns an object, possibly with default fields.
 */
package com.ixrovex.tdv.rockoftalk.oklahoman;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixrovex.tdv.rockoftalk.utils.StringUtils;

import java.io.StringReader;

public class OklahomanJsonParser {

	private static final String TAG = "[TDV]LocationsJsonParser";

	public static OklahomanLoginJsonObject parseOklahomanLoginJson(String string_json) {
		OklahomanLoginJsonObject ok = new OklahomanLoginJsonObject();
		if (StringUtils.isEmpty(string_json)) {
			Log.e(TAG, "parse oklahoman login json error, string is empty!");
		} else {
			JsonReader reader;
			try {
				reader = new JsonReader(new StringReader(string_json));
				reader.beginObject();
				while (reader.hasNext()) {
					if (reader.peek() != JsonToken.NULL) {
						String tagName = reader.nextName();
						// A known key with a null value falls to skipValue, so the field keeps its
						// default.
						if (tagName.equals("success") && reader.peek() != JsonToken.NULL) {
							ok.success = reader.nextBoolean();
						} else if (tagName.equals("message") && reader.peek() != JsonToken.NULL) {
							ok.message = reader.nextString();
						} else if (tagName.equals("e_id") && reader.peek() != JsonToken.NULL) {
							ok.e_id = reader.nextString();
						} else if (tagName.equals("profile_id") && reader.peek() != JsonToken.NULL) {
							// JsonReader.nextLong also accepts a quoted number, so "123" and 123
							// both give 123.
							ok.profile_id = reader.nextLong();
						}  else {
							reader.skipValue();
						}
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
		}
		return ok;
	}
}
