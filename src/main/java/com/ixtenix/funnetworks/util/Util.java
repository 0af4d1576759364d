/*
 * Helpers for a network check through ConnectivityManager, a per-install random UUID kept in the
 * shared preferences, and a hex SHA-1 digest.
 */
package com.ixtenix.funnetworks.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtenix.funnetworks.FunNetworks;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Util {

    public static boolean isOnline(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String loadLocalUID(Context context, boolean renew) {
        SharedPreferences prefs = context.getSharedPreferences(FunNetworks.PREFERENCES, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        // A missing id or renew=true stores a new UUID; apply() updates the in-memory preferences
        // at once, so the next call returns the same id.
        if (uid == null || renew) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public static String sha1(String text) throws NoSuchAlgorithmException {
        // BigInteger drops leading zero bytes, so %040x pads back to 40 hex digits; a digest
        // starting 0x00 0x1f would otherwise print as "1f…".
        return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))));
    }
}
