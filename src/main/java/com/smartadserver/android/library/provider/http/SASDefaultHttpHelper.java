package com.smartadserver.android.library.provider.http;

import android.content.Context;

import com.smartadserver.android.library.exception.SASException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * The helper used unless another is set: ad calls to {@code <base URL>/ac} with the placement in
 * the query and the device in a JSON body, sent with Apache HttpClient built from the system
 * properties (so the JVM's proxy settings apply).
 */
public class SASDefaultHttpHelper extends SASAbstractHttpHelper {

    private static final int PIXEL_TIMEOUT = 10000;

    public SASDefaultHttpHelper(Context context) {
        super(context);
    }

    /**
     * A page id that starts with "http" is itself the ad URL and is returned as it is.
     */
    @Override
    public String buildURL(String networkName, int siteId, String pageId, int formatId, String targeting, boolean forceNewTimestamp) {
        lastCallTimestamp = System.currentTimeMillis();
        if (pageId != null && pageId.startsWith("http")) {
            return pageId;
        }
        return networkName + "/ac?siteid=" + siteId
                + "&pgid=" + encode(pageId)
                + "&fmtid=" + formatId
                + "&tgt=" + encode(targeting)
                + "&visit=" + (forceNewTimestamp ? "M" : "S")
                + "&tmstp=" + getTimestamp(forceNewTimestamp);
    }

    @Override
    public HttpPost buildPost(String urlString, JSONObject deviceMap) {
        HttpPost post = new HttpPost(urlString);
        post.setHeader("User-Agent", mUserAgent);
        try {
            deviceMap.put("connexion", getConnexion());
        } catch (JSONException ignored) {
            // a non-null key and a string value are always accepted
        }
        post.setEntity(new StringEntity(deviceMap.toString(), ContentType.APPLICATION_JSON));
        return post;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Sends the ad call url, with the application's name and bundle id as the device, and returns
     * the answer's body, or null when the server has no ad (204).
     */
    public String requestAd(String url, int timeout) throws IOException, JSONException, SASException {
        JSONObject device = new JSONObject();
        device.put("appName", mAppName);
        device.put("bundleId", mAppPackageName);
        return execute(buildPost(url, device), timeout);
    }

    /**
     * Sends request and returns the answer's body, or null when the answer is 204 (no content).
     *
     * @param timeout connection and read time allowed, in milliseconds
     * @throws SASException on another status than 200 and 204
     */
    private static String execute(HttpUriRequest request, int timeout) throws IOException, SASException {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout)
                .setConnectionRequestTimeout(timeout).setSocketTimeout(timeout).build();
        // Plain HTTP only: the ad calls and pixels are http URLs, and the TLS socket factory of
        // HttpClient clashes with the older org.apache.http classes that the Android host bundles.
        Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
        CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
                .setConnectionManager(new BasicHttpClientConnectionManager(sockets))
                .setDefaultRequestConfig(config).build();
        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : null;
            if (status == HttpStatus.SC_NO_CONTENT) {
                return null;
            }
            if (status != HttpStatus.SC_OK) {
                throw new SASException("Ad server answered " + status + " for " + request.getURI());
            }
            return body;
        } finally {
            client.close();
        }
    }

    /**
     * Calls each pixel URL with a GET, off the calling thread; failures are ignored.
     */
    public static void firePixels(final String[] urls) {
        if (urls == null || urls.length == 0) {
            return;
        }
        new Thread("SASPixels") {
            @Override
            public void run() {
                for (String url : urls) {
                    try {
                        execute(new HttpGet(url), PIXEL_TIMEOUT);
                    } catch (Exception ignored) {
                        // a lost pixel is not retried
                    }
                }
            }
        }.start();
    }
}
