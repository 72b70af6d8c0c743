package com.smartadserver.android.library.controller.mraid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds info about the size properties of an SASMRAIDView. Used by the API method, mraid.setExpandProperties()
 */
public class SASMRAIDExpandProperties {
	/**
	 * Properties names (fixed, defined in the MRAID specifications)
	 */
	public static final String USE_CUSTOM_CLOSE_PROPERTY = "useCustomClose";
	public static final String IS_MODAL_PROPERTY = "isModal";
	public static final String WIDTH_PROPERTY = "width";
	public static final String HEIGHT_PROPERTY = "height";

	public int width = 0;
	public int height = 0;
	public boolean useCustomClose = false;
	public boolean isModal = true;

	/**
	 * Updates the MRAIDExpandProperties object with the contents of the passed string in JSON format.
	 * isModal is always reset to true.
	 * 
	 * @throws JSONException
	 *             if input String is not well formatted
	 */
	public void updateFromJSON(String fromJSON) throws JSONException {
		JSONObject jObject = new JSONObject(fromJSON);
		// Keys missing from the JSON keep the current value, so a partial update changes only the
		// fields it names.
		width = jObject.optInt(WIDTH_PROPERTY, width);
		height = jObject.optInt(HEIGHT_PROPERTY, height);
		useCustomClose = jObject.optBoolean(USE_CUSTOM_CLOSE_PROPERTY, useCustomClose);
		// Any isModal value in the JSON is ignored and the field is forced back to true on every
		// update.
		isModal = true;
	}

	/**
	 * 
	 * @return this MRAIDExpandProperties object as a JSON String
	 */
	public String toJSONString() {
		// Stays empty if building the JSON throws, so callers get "" rather than an exception.
		String jsonString = "";
		JSONObject jObject = new JSONObject();
		try {
			jObject.put(WIDTH_PROPERTY, width);
			jObject.put(HEIGHT_PROPERTY, height);
			jObject.put(USE_CUSTOM_CLOSE_PROPERTY, useCustomClose);
			jObject.put(IS_MODAL_PROPERTY, isModal);
			jsonString = jObject.toString();
		} catch (JSONException e) {
		}
		return jsonString;
	}
}
