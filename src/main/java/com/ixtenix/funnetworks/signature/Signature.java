package com.ixtenix.funnetworks.signature;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class Signature {

    // The string whose SHA-1 signs a request: the type's magic, uid and ts.
    public static String getSignature(SignatureType type, String uid, long ts, Context context) throws Exception {
        try (InputStream in = context.getAssets().open("signature.json")) {
            return new JSONObject(new Scanner(in).useDelimiter("\\A").next()).getString(type.name()) + uid + ts;
        }
    }
}
