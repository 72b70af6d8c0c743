package com.smartadserver.android.library.controller.mraid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds info about the orientation properties of an SASMRAID view. Used by the API method,
 * mraid.setOrientationProperties()
 */
public class SASMRAIDOrientationProperties {
	/**
	 * Properties names (fixed, defined in the MRAID specifications)
	 */
	public static final String ALLOW_ORIENTATION_CHANGE_PROPERTY = "allowOrientationChange";
	public static final String FORCE_ORIENTATION_PROPERTY = "forceOrientation";

	/**
	 * Constants for forceOrientation attribute values (defined in the MRAID specifications)
	 */
	public static final String PORTRAIT = "portrait";
	public static final String LANDSCAPE = "landscape";
	public static final String NONE = "none";

	public boolean allowOrientationChange = true;
	public String forceOrientation = "none";

	/**
	 * Updates the MRAIDOrientationProperties object with the contents of the passed string in JSON format
	 * 
	 * @throws JSONException
	 *             if input String is not well formatted
	 */
	public void updateFromJSON(String fromJSON) throws JSONException {
		JSONObject jObject = new JSONObject(fromJSON);
		// Keys absent from the JSON keep their current values, so a partial update leaves the
		// other property untouched.
		allowOrientationChange = jObject.optBoolean(ALLOW_ORIENTATION_CHANGE_PROPERTY, allowOrientationChange);
		// The string is taken as given and not checked against PORTRAIT, LANDSCAPE or NONE, so any
		// value passes through to later readers.
		forceOrientation = jObject.optString(FORCE_ORIENTATION_PROPERTY, forceOrientation);
	}

	/**
	 * 
	 * @return this MRAIDOrientationProperties object as a JSON String
	 */
	public String toJSONString() {
		// Stays empty if building the JSON throws, so callers get "" rather than an exception.
		String jsonString = "";
		JSONObject jObject = new JSONObject();
		try {
			jObject.put(ALLOW_ORIENTATION_CHANGE_PROPERTY, allowOrientationChange);
			jObject.put(FORCE_ORIENTATION_PROPERTY, forceOrientation);
			jsonString = jObject.toString();
		} catch (JSONException e) {
		}
		return jsonString;
	}
}
