package com.smartadserver.android.dashboard;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.smartadserver.android.dashboard.utils.AnalyticsHelper;

import io.fabric.sdk.android.Fabric;

public class DashboardApplication extends Application {
	
	@Override
	public void onCreate() {
        super.onCreate();

        // Crash reporting is started before the other init steps so that failures in them are
        // reported.
        Fabric.with(this, new Crashlytics());

        initAnalytics();

        activateWebViewDebugging();
	}
	
	/**
	 * Inits Analytics helper to allow tracking in the application
	 */
	private void initAnalytics() {
        AnalyticsHelper.getInstance().init(this);
        // Runs after init() so the user id is set on a helper that is already initialized.
        setAnalyticsUserId();
	}

    private void setAnalyticsUserId(){
        new AnalyticsHelper.UpdateAdvertisingIdTask(getApplicationContext()).execute();
    }

    /**
     * Active WebView remote Debugging if debug mode is activated (WebView Debugging is available from KitKat up).
     */
	private void activateWebViewDebugging() {
	     // This work only for debug builds and for Android >= KitKat
	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
	          // Reached only on API 19 (KitKat) and later, where this method exists, and only when
	          // the manifest marks the app debuggable.
	          WebView.setWebContentsDebuggingEnabled(true);
	     }
	}
}
