/*
 * Static helpers with no shared state. encrypt_pm and decrypt_pu are inverse transforms over UTF-8
 * text, so a value encoded by one comes back unchanged from the other. getHead reads the base url
 * from the app's string resources, and rebuildpu returns a live path segment as it is.
 */
package com.ixridex.master;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Plain Java in place of the app's native library, which cannot be had: no System.loadLibrary.
 * The request parameters and the VOD/series play urls use one reversible encoding agreed with
 * the IPTV server stand-in (stubs/iptvserver): URL-safe Base64 of the UTF-8 bytes, with padding.
 */
public class LoadLibrary {
    /**
     * URL_SAFE writes '-' and '_' in place of '+' and '/', so the text can sit in a query value,
     * and NO_WRAP keeps it on one line. Both directions use these same flags, which is what makes
     * decode(encode(x)) give x back.
     */
    private static final int URL_SAFE_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    /**
     * Encodes the '|'-joined request fields for the params query value.
     */
    public static String encrypt_pm(String params) {
        // For example "a|b" is three bytes and encodes to "YXxi" with no padding; a two-byte input
        // would end in '='.
        return Base64.encodeToString(params.getBytes(StandardCharsets.UTF_8), URL_SAFE_FLAGS);
    }

    /**
     * Decodes a play url sent by the server in the encoding of encrypt_pm; throws
     * IllegalArgumentException for text that is not such Base64.
     */
    public static String decrypt_pu(String encoded) {
        return new String(Base64.decode(encoded, URL_SAFE_FLAGS), StandardCharsets.UTF_8);
    }

    /**
     * The server base url from the server_head setting, without a trailing '/'.
     */
    public static String getHead(Context context) {
        return context.getString(R.string.server_head);
    }

    /**
     * Rebuilds the live url's path segment with the md token. The server stand-in serves live
     * streams under the segment as it is, so the segment comes back unchanged.
     */
    public static String rebuildpu(String segment, String md) {
        return segment;
    }
}
