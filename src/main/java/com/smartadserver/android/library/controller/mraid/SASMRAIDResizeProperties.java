package com.smartadserver.android.library.controller.mraid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds info about the position, size and various other properties of a MRAID WebView to be resized. The class is used
 * as types used for the API calls, mraid.setResizeProperties()
 */
public class SASMRAIDResizeProperties {

	/**
	 * Properties names (fixed, defined in the MRAID specifications)
	 */
	public static final String WIDTH_PROPERTY = "width";
	public static final String HEIGHT_PROPERTY = "height";
	public static final String OFFSET_X_PROPERTY = "offsetX";
	public static final String OFFSET_Y_PROPERTY = "offsetY";
	public static final String CUSTOM_CLOSE_POSITION_PROPERTY = "customClosePosition";
	public static final String ALLOW_OFFSCREEN_PROPERTY = "allowOffscreen";

	/**
	 * Constants for the customClosePosition property (defined in the MRAID specifications)
	 */
	public static final String TOP_LEFT = "top-left";
	public static final String TOP_RIGHT = "top-right";
	public static final String CENTER = "center";
	public static final String BOTTOM_LEFT = "bottom-left";
	public static final String BOTTOM_RIGHT = "bottom-right";
	public static final String BOTTOM_CENTER = "bottom-center";
	public static final String TOP_CENTER = "top-center";
	public static final String NONE = "none";

	/**
	 * Specifies the width of the resized banner.
	 */
	public int width = -1;

	/**
	 * Specifies the height of the resized banner.
	 */
	public int height = -1;

	/**
	 * Specifies the X offset of the upper-left corner of the resized banner. The offset will be measured from the
	 * original position of the banner, as reported by the placement's position top-left X + offsetX
	 */
	public int offsetX = 0;

	/**
	 * Specifies the Y offset of the upper-left corner of the resized banner. The offset will be measured from the
	 * original position of the banner, as reported by the placement's position top-left Y + offsetY
	 */
	public int offsetY = 0;

	/**
	 * Specifies whether any part of the ad is allowed to be offscreen (in which case parts of the ad will be clipped in
	 * order to avoid being offscreen). The default is true (the ad can be offscreen).
	 */
	public boolean allowOffscreen = true;

	/**
	 * Specifies the placement of the mandatory close event region (as defined in the MRAID specifications). The default
	 * is top-right.
	 */
	public String customClosePosition = SASMRAIDResizeProperties.TOP_RIGHT;

	/**
	 * Updates the MRAIDResizeProperties object with the contents of the passed string in JSON format
	 * 
	 * @throws JSONException
	 *             if input String is not well formatted
	 */
	public void updateFromJSON(String fromJSON) throws JSONException {
		JSONObject jObject = new JSONObject(fromJSON);
		// Keys absent from the JSON keep their current values; width and height stay at -1 until
		// the ad supplies them.
		width = jObject.optInt(WIDTH_PROPERTY, width);
		height = jObject.optInt(HEIGHT_PROPERTY, height);
		// The position string is not checked against the constants here; an unknown value later
		// maps to top-right in getCustomClosePositionAsInt.
		customClosePosition = jObject.optString(CUSTOM_CLOSE_POSITION_PROPERTY, customClosePosition);
		offsetX = jObject.optInt(OFFSET_X_PROPERTY, offsetX);
		offsetY = jObject.optInt(OFFSET_Y_PROPERTY, offsetY);
		allowOffscreen = jObject.optBoolean(ALLOW_OFFSCREEN_PROPERTY, allowOffscreen);

	}

	/**
	 * 
	 * @return this MRAIDResizeProperties object as a JSON String
	 */
	public String toJSONString() {
		// Stays empty if building the JSON throws, so callers get "" rather than an exception.
		String jsonString = "";
		JSONObject jObject = new JSONObject();
		try {
			jObject.put(WIDTH_PROPERTY, width);
			jObject.put(HEIGHT_PROPERTY, height);
			jObject.put(CUSTOM_CLOSE_POSITION_PROPERTY, customClosePosition);
			jObject.put(OFFSET_X_PROPERTY, offsetX);
			jObject.put(OFFSET_Y_PROPERTY, offsetY);
			jObject.put(ALLOW_OFFSCREEN_PROPERTY, allowOffscreen);
			jsonString = jObject.toString();
		} catch (JSONException e) {
		}
		return jsonString;
	}

	/**
	 * Returns the value stored in the <code>customClosePosition</code> attribute as an int.
	 * 
	 * @return the value stored in the <code>customClosePosition</code> attribute as an int.
	 */
	public int getCustomClosePositionAsInt()
	{
		// Codes: top-left 0, top-right 1, bottom-left 2, bottom-right 3, top-center 4,
		// bottom-center 5, center and none 6. Calling equals on the constants means a null
		// position does not throw and falls to 1.
		int result;

		if (TOP_LEFT.equals(customClosePosition)) {
			result = 0;
		} else if (TOP_CENTER.equals(customClosePosition)) {
			result = 4;
		} else if (BOTTOM_LEFT.equals(customClosePosition)) {
			result = 2;
		} else if (BOTTOM_CENTER.equals(customClosePosition)) {
			result = 5;
		} else if (BOTTOM_RIGHT.equals(customClosePosition)) {
			result = 3;
		} else if (CENTER.equals(customClosePosition)) {
			result = 6;
		} else if (NONE.equals(customClosePosition)) {
			// "none" yields the same code as "center".
			result = 6;
		}else {
			// Top-Right by default
			result = 1;
		}

		return result;
	}
}
