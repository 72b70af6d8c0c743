package com.smartadserver.android.dashboard.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Utility class to create url preview
 */
public class PreviewUtils {

    /**
     * Encode url with the Json wrapper request
     *
     * @param url url which needs to be encoded
     * @return encoded url
     */
    public static String jsonEncoderUrl(String url) {
        String result = "";
        try {
            // For example, "a b" becomes "...?scriptUrl=a+b". UTF-8 is always available in Java,
            // so the empty fallback should not be returned.
            result = Constant.JSON_WRAPPER_URL + "?" + Constant.JSON_WRAPPER_SCRIPT_URL+"="+ URLEncoder.encode(url,"utf-8");
        }
        catch(UnsupportedEncodingException exception) {
        }

        return result;
    }

}
