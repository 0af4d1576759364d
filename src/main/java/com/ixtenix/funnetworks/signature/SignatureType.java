/*
 * Names the signature kinds; Signature looks each name up as a key in signature.json.
 */
package com.ixtenix.funnetworks.signature;

public enum SignatureType {
    EXCEPTION
}
