/*
 * Wraps the JDK's URL-safe Base64 encoder behind a private constructor, so instances come only
 * from urlSafeBase64, and encodes bytes to a String.
 */
package com.lenovo.leapid.common.utility;

public class Base64 {

    private final java.util.Base64.Encoder encoder;

    private Base64(java.util.Base64.Encoder encoder) {
        this.encoder = encoder;
    }

    public static Base64 urlSafeBase64() {
        return new Base64(java.util.Base64.getUrlEncoder());
    }

    public String encode(byte[] bytes) {
        return encoder.encodeToString(bytes);
    }
}
