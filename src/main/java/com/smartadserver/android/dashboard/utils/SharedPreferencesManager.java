package com.smartadserver.android.dashboard.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A cross class helper that insures a persistant storage to manage variable between activity state
 *
 */

public class SharedPreferencesManager {

    /*************************************************************************************************/
    /*                                   Constants                                                   */
    /*************************************************************************************************/

    /**
     * Shared preferences name
     */
    private static final String SHARED_PREFERENCES_FILENAME = "com.smartadserver.android.dashboard.sp";



    /*************************************************************************************************/
    /*                      Shared Preferences Keys                                                  */
    /*************************************************************************************************/

    /**
     * Shared preferences key for first launch
     */
    private static final String SHARED_PREFERENCES_IS_FIRST_LAUNCH = "sharedPreferenceIsFirstLaunch";

    /**
     * Shared preferences key for the last launch version
     */
    private static final String SHARED_PREFERENCES_LAST_LAUNCH_VERSION = "sharedPreferenceLastLaunchVersion";

    /**
     * Shared preferences key for the Navigation drawer usage
     */
    private static final String SHARED_PREFERENCES_HAS_USER_USED_NAVIGATION_DRAWER = "sharedPreferenceHasUserNavigationDrawer";

    /**
     * Shared preferences key for the last call date on cedexis radar
     */
    private static final String SHARED_PREFERENCES_CEDEXIS_RADAR_LASTCALLDATE = "sharedPreferenceCedexisRadarLastCallDate";


    /*****************************************************************************************/
    /*                              Public Methods                                           */
    /*****************************************************************************************/

    /**
     * Get the status of a first launch or not
     *
     * @param context Context used to access to the shared preferences
     * @return isFirstLaunch or not
     */
    public static boolean getIsFirstLaunch(Context context) {
        SharedPreferences settings = getSharedPreferences(context);
        // Defaults to true when never written, so a fresh install counts as a first launch until
        // setIsFirstLaunch(false) is called.
        return settings.getBoolean(SHARED_PREFERENCES_IS_FIRST_LAUNCH, true);
    }

    /**
     * Set the first launch status
     *
     * @param context Context used to access to the shared preferences
     * @param isFirstLaunch New isFirstLaunch status
     */
    public static void setIsFirstLaunch(Context context, boolean isFirstLaunch) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHARED_PREFERENCES_IS_FIRST_LAUNCH, isFirstLaunch);
        // commit writes synchronously and returns once stored, so a read right after this sees the
        // new value.
        editor.commit();
    }

    /**
     * Set the last launch version
     *
     * @param context Context used to access to the shared preferences
     * @param versionCode New version code
     */
    public static void setLastLaunchVersion(Context context, int versionCode) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SHARED_PREFERENCES_LAST_LAUNCH_VERSION, versionCode);
        // Stored as an int under its own key. Writing it does not touch the first-launch flag.
        editor.commit();
    }

    /**
     * Get the last launch version
     *
     * @param context Context used to access to the shared preferences
     * @return lastLaunchVersion
     */
    public static final int getLastLaunchVersion(Context context) {
        SharedPreferences settings = getSharedPreferences(context);
        // Returns 0 when no version has ever been stored.
        return settings.getInt(SHARED_PREFERENCES_LAST_LAUNCH_VERSION, 0);
    }

    /**
     * Get the status of usage of the navigation drawer
     *
     * @param context Context used to access to the shared preferences
     * @return true if navigation drawer has been used
     */
    public static boolean getHasUserUsedNavigationDrawer(Context context)
    {
        SharedPreferences settings = getSharedPreferences(context);
        // False until setHasUserUsedNavigationDrawer(true) has been committed.
        return settings.getBoolean(SHARED_PREFERENCES_HAS_USER_USED_NAVIGATION_DRAWER, false);
    }

    /**
     * Set the status of usage of the navigation drawer
     *
     * @param context Context used to access to the shared preferences
     * @param userHasUsedNavigationDrawer true if navigation drawer has been used
     */
    public static void setHasUserUsedNavigationDrawer(Context context, boolean userHasUsedNavigationDrawer){
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHARED_PREFERENCES_HAS_USER_USED_NAVIGATION_DRAWER, userHasUsedNavigationDrawer);
        editor.commit();
    }

    /**
     * Get the last call date of cedexis radar
     *
     * @param context Context used to access to the shared preferences
     * @return last call of cedexis radar
     */
    public static int getCedexisRadarLastCallDate(Context context) {
        SharedPreferences settings = getSharedPreferences(context);
        // Returns 0 when never stored. Because the value is an int, the date must fit 32 bits:
        // milliseconds since 1970 exceed 2,147,483,647, while seconds fit.
        return settings.getInt(SHARED_PREFERENCES_CEDEXIS_RADAR_LASTCALLDATE, 0);
    }

    /**
     * Set the cedexis radar last call date
     *
     * @param context Context used to access to the shared preferences
     * @param cedexisRadarLastCallDate last call of cedexis radar
     */
    public static void setCedexisRadarLastCallDate(Context context, int cedexisRadarLastCallDate) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SHARED_PREFERENCES_CEDEXIS_RADAR_LASTCALLDATE, cedexisRadarLastCallDate);
        // Synchronous commit, like the other setters, so the next read of this date sees the new
        // value.
        editor.commit();
    }



    /*****************************************************************************************/
    /*                             Static Private Methods                                    */
    /*****************************************************************************************/

    /**
     * Return the SharedPreferences corresponding the app
     *
     * @param context Context used to access to the shared preferences
     * @return SharedPreferences for the app
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        // Every accessor goes through this one file, so all keys share a single store.
        // MODE_PRIVATE keeps it readable only by this app.
        return context.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
    }

}
