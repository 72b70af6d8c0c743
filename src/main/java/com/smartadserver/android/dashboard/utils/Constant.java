package com.smartadserver.android.dashboard.utils;

/**
 * Class containing constants used by the showcase app.
 */
public class Constant {

    // Json wrapper script
    public static final String JSON_WRAPPER_URL = "http://demo.example/samples/mobile/jsonwrapper.asp";
    /**
     * Query parameter name that carries the encoded script URL when calling JSON_WRAPPER_URL, as
     * used by PreviewUtils.jsonEncoderUrl.
     */
    public static final String JSON_WRAPPER_SCRIPT_URL = "scriptUrl";
    public static final String JSON_WRAPPER_SEPARATOR = ";";

    // Diffusion URL Constant
    public static final String DIFF_BASE_URL = "http://geoloc.example";

    /*************************************************************************************************/
    /*                          Demo View Controller Constants                                      */
    /*************************************************************************************************/
    // Undo toast settings
    public static final int UNDO_TOAST_FADE_ANIMATION_DURATION = 400; // 400 milliseconds
}
