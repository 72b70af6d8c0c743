package com.smartadserver.android.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers shared by the ad library: application and device information, logging, threads.
 */
public class SASUtil {

    /**
     * Connection types returned by {@link #getNetworkConnectionType()}.
     */
    public static final int CONNECTION_NONE = 0;
    public static final int CONNECTION_CELL = 1;
    public static final int CONNECTION_WIFI = 4;

    private static final String TAG = "SASLibrary";

    /**
     * Application context, kept from the first call that passes one, for the calls that take none.
     */
    private static Context sContext;

    private static Handler sMainLooperHandler;

    private static void keepContext(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * @return the label of the application, or its package name when it has none.
     */
    public static String getAppName(Context context) {
        keepContext(context);
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info != null ? context.getPackageManager().getApplicationLabel(info) : null;
        return label != null ? label.toString() : context.getPackageName();
    }

    public static String getAppPackageName(Context context) {
        keepContext(context);
        return context.getPackageName();
    }

    /**
     * @return the User-Agent sent with the ad calls: the system's http agent, or one built from the device.
     */
    public static String getUserAgent(Context context) {
        keepContext(context);
        String agent = System.getProperty("http.agent");
        if (agent == null || agent.length() == 0) {
            agent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return agent + " " + getAppPackageName(context);
    }

    /**
     * @return {@link #CONNECTION_WIFI} (4) on wifi, {@link #CONNECTION_CELL} on another network,
     * {@link #CONNECTION_NONE} without connection or before any context was given.
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkConnectionType() {
        if (sContext == null) {
            return CONNECTION_NONE;
        }
        ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return CONNECTION_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? CONNECTION_WIFI : CONNECTION_CELL;
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag != null ? tag : TAG, message);
    }

    /**
     * @return a Handler running on the main thread.
     */
    public static synchronized Handler getMainLooperHandler() {
        if (sMainLooperHandler == null) {
            sMainLooperHandler = new Handler(Looper.getMainLooper());
        }
        return sMainLooperHandler;
    }

    /**
     * @return the SHA-256 digest of the UTF-8 bytes of data, in lower-case hexadecimal.
     */
    public static String getSHA256Hash(String data) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
