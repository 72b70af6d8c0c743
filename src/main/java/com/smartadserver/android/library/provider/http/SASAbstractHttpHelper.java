package com.smartadserver.android.library.provider.http;

import android.content.Context;

import com.smartadserver.android.library.util.SASUtil;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * @class SASAbstractHttpHelper
 * Abstract class used to generate URL and HttpPost objects for ad requests.
 * 
 * Subclass it to customize how ad request URLs and HttpPost objects are built.
 */
public abstract class SASAbstractHttpHelper {
	
	/**
	 * Timestamp shared by all instances of this class.
	 */
	private static long sSharedTimestamp = 0;
	
	/**
	 * The constructor's context is kept here for subclasses to use.
	 */
	protected Context mContext;
	
	/**
	 * Name of the current application.
	 */
	public String mAppName;
	/**
	 * Package name for the current application.
	 */
	public String mAppPackageName;
	/**
	 * The User-Agent string used for HTTP requests.
	 */
	public String mUserAgent;
	/**
	 * Optional user identifier.
	 */
	public String mUID;
	
	/**
	 * -1 means no call has been recorded. getLastCallTimestamp returns -1 until something assigns
	 * this field.
	 */
	protected long lastCallTimestamp = -1;
	
	/**
	 * Creates a ready to use <code>SASAbstractHttpHelper</code> subclass.
	 * Immediately retrieves <code>mAppName</code>, <code>mAppPackageName</code> and <code>mUserAgent</code>
	 * attributes.
	 * @param context the context of the application.
	 */
	public SASAbstractHttpHelper(Context context) {
		super();
		mContext = context;
		// These values are read once, when the helper is constructed, and are not refreshed
		// afterwards.
		mAppName = SASUtil.getAppName(context);
		mAppPackageName = SASUtil.getAppPackageName(context);
		mUserAgent = SASUtil.getUserAgent(context);
	}

	/**
	 * @return the <code>lastCallTimestamp</code> attribute.
	 */
	public long getLastCallTimestamp() {
		return lastCallTimestamp;
	}
	
	/**
	 * Returns the shared timestamp, generating a new one if requested or if none exists yet.
	 * @return a String representing a timestamp.
	 */
	protected static String getTimestamp(boolean forceNewTimestamp){
		// Zero means no timestamp yet. The value is static, so forcing a new one changes what
		// every helper instance returns afterwards.
		if(forceNewTimestamp || sSharedTimestamp == 0){
			sSharedTimestamp = System.currentTimeMillis();
		}
		// Milliseconds since the epoch, as a plain decimal string.
		return String.valueOf(sSharedTimestamp);
	}

	/**
	 * Returns a value describing the current connection type.
	 * By default, returns "wifi" or "cell".
	 * @return "wifi" if the connection type is wifi, "cell" otherwise.
	 */
	protected String getConnexion(){
		// Any type other than wifi counts as "cell", including when there is no connection at all.
		String result = "cell";
		
		if(SASUtil.getNetworkConnectionType() == SASUtil.CONNECTION_WIFI){
			result = "wifi";
		}
		
		return result;
	}
	
	/**
	 * Builds the URL string for an ad call, according to specified parameters.
	 * @param networkName the network name parameter to use
	 * @param siteId the site id parameter
	 * @param pageId the page id parameter
	 * @param formatId the format id parameter
	 * @param targeting the targeting parameter
	 * @param forceNewTimestamp <code>true</code> to build the URL string with a newly generated timestamp, <code>false</code> to use
	 * the previous timestamp if any.
	 * @return the URL string for the ad call.
	 */
	public abstract String buildURL(String networkName, int siteId, String pageId, int formatId, String targeting, boolean forceNewTimestamp);
	
	/**
	 * Builds the <code>HttpPost</code> object for an ad call, according to specified parameters.
	 * @param urlString the previously generated URL string.
	 * @param deviceMap the map representing the device.
	 * @return an HttpPost object ready to use for an URL request.
	 */
	public abstract HttpPost buildPost(String urlString, JSONObject deviceMap);
	
}
