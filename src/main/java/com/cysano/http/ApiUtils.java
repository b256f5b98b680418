/*
 * Supplies the app server's base URL and helpers for request signing: a random nonce, a Unix
 * timestamp in seconds, an uppercase MD5 sign over sorted parameters, and a Gson JSON body.
 */
package com.cysano.http;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.SortedMap;

/**
 * The app server's address and the parts of a signed request: nonce, timestamp, sign, JSON body.
 */
public class ApiUtils {

    /** The app server (login, version check, feedback). */
    public static String baseUrl = "https://api.example.com/";

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getNonceStr() {
        // The nonce is 32 characters, each drawn by SecureRandom from the 62 letters and digits.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** Seconds since the epoch. */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /** MD5 (upper case) of the non-empty parameters as sorted {@code k=v&...} followed by {@code key=<key>}. */
    public static String createSign(String key, SortedMap<Object, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // Null values, empty values and any sign entry are left out. Example: {a=1, b=2, c="",
            // sign=x} with key K hashes "a=1&b=2&key=K".
            if (value != null && !"".equals(value) && !"sign".equals(entry.getKey())) {
                sb.append(entry.getKey()).append('=').append(value).append('&');
            }
        }
        sb.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so each byte gives two hex digits
                // and the sign is 32 characters.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5 and UTF-8, so reaching here would mean a broken
            // runtime.
            throw new IllegalStateException(e);
        }
    }

    public static String toJson(Map<String, String> map) {
        return new Gson().toJson(map);
    }
}
