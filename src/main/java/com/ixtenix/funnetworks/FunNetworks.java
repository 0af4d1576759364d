/*
 * Holds the shared-preferences file name and the key under which an optional server base URL is
 * stored, reads that URL, builds a user-agent string naming the Android release, and can swap a
 * URL's scheme and host for the base URL.
 */
package com.ixtenix.funnetworks;

import android.content.Context;
import android.os.Build;

public class FunNetworks {

    public static final String PREFERENCES = "funnetworks";
    // e.g. "http://127.0.0.1:8080/"
    public static final String BASE_URL = "baseUrl";

    public static String getBaseUrl(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(BASE_URL, null);
    }

    public static String replaceApps2Maybe(String url, String baseUrl, Context context) {
        return baseUrl == null ? url : url.replaceFirst("^\\w+://[^/]+/", baseUrl);
    }

    public static String getUserAgent() {
        return "FunNetworks (Android " + Build.VERSION.RELEASE + ")";
    }
}
