package com.ixtenix.funnetworks.signature;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;

public class Signature {

    // The string whose SHA-1 signs a request: the type's magic, uid and ts.
    public static String getSignature(SignatureType type, String uid, long ts, Context context) throws Exception {
        try (InputStream in = context.getAssets().open("signature.json")) {
            return new JSONObject(new String(in.readAllBytes())).getString(type.name()) + uid + ts;
        }
    }
}
