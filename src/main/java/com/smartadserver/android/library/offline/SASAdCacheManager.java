package com.smartadserver.android.library.offline;

import android.content.Context;

import com.smartadserver.android.library.exception.SASAdCachingException;
import com.smartadserver.android.library.util.SASUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The ad cache: at most one ad answer per placement, kept in a file under the app's cache
 * directory until it is shown.
 */
public class SASAdCacheManager {

    private static SASAdCacheManager sInstance;

    private final File mDirectory;

    private SASAdCacheManager(Context context) {
        mDirectory = new File(context.getCacheDir(), "sas_ad_cache");
    }

    public static synchronized SASAdCacheManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SASAdCacheManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /**
     * @return the name under which the ad of a placement is cached.
     */
    public String getCacheKey(int siteId, String pageId, int formatId, String target) {
        String placement = siteId + "/" + pageId + "/" + formatId + "/" + target;
        try {
            return SASUtil.getSHA256Hash(placement);
        } catch (Exception e) {
            return Integer.toHexString(placement.hashCode());
        }
    }

    /**
     * Removes the ad cached under key from the cache and returns it, or null when there is none.
     */
    public synchronized String takeAd(String key) throws SASAdCachingException {
        File file = new File(mDirectory, key);
        if (!file.exists()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            throw new SASAdCachingException("Can not read cached ad " + key + ": " + e.getMessage());
        }
        file.delete();
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Caches ad under key, replacing any ad cached there.
     */
    public synchronized void putAd(String key, String ad) throws SASAdCachingException {
        if (!mDirectory.isDirectory() && !mDirectory.mkdirs()) {
            throw new SASAdCachingException("Can not create the ad cache " + mDirectory);
        }
        try (OutputStream out = new FileOutputStream(new File(mDirectory, key))) {
            out.write(ad.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new SASAdCachingException("Can not cache ad " + key + ": " + e.getMessage());
        }
    }

    /**
     * Empties the cache.
     *
     * @param deleteDirectory true to remove the cache directory too (made again by the next ad cached)
     * @throws SASAdCachingException when a cached ad or the directory can not be removed
     */
    public synchronized void cleanUpCache(boolean deleteDirectory) throws SASAdCachingException {
        File[] files = mDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    throw new SASAdCachingException("Can not remove cached ad " + file.getName());
                }
            }
        }
        if (deleteDirectory && mDirectory.exists() && !mDirectory.delete()) {
            throw new SASAdCachingException("Can not remove the ad cache " + mDirectory);
        }
    }
}
