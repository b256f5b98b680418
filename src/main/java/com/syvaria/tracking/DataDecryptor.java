/*
 * Decrypts URL-safe Base64 AES/ECB strings with a key derived from the configured account id.
 * getKey repeats the account id until it reaches at least 16 characters and caches the first 16,
 * so decryption only works once an account id is configured. Every failure path returns null
 * rather than throwing.
 */
package com.syvaria.tracking;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.util.Base64;

import com.c.a.a.d.exposure.SdkConfig;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DataDecryptor {
    /**
     * Holds the derived key once computed; because it is public and static, any non-empty value
     * assigned elsewhere is used as-is.
     */
    public static String cachedKey = null;

    private static String getKey() {
        if (TextUtils.isEmpty(cachedKey)) {
            String accountid = SdkConfig.getInstance().getAccountId();
            if (TextUtils.isEmpty(accountid)) return null;

            // Enough copies to reach 16 characters: an id of length 5 gives 16/5+1 = 4 copies, 20
            // characters, trimmed to 16; an id of length 16 gives 2 copies.
            int needCopy = 16 / accountid.length() + 1;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < needCopy; i++) {
                sb.append(accountid);
            }
            cachedKey = sb.toString().substring(0, 16);
        }
        return cachedKey;
    }

    /**
     * 解码返回加密的信息
     */
    public static String decrypt(String ret) {
        // Any exception from key derivation is swallowed here, so callers only ever see null on
        // failure.
        try {
            return decryptAes(ret, getKey());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * aes解码
     * @param encrypt 内容
     * @param key 密钥
     * @return 明文
     */
    @TargetApi(19)
    private static String decryptAes(String encrypt, String key) {
        try {
            byte[] raw = Base64.decode(encrypt, Base64.URL_SAFE);
            // The input is decoded before the key is checked, so malformed input fails in the
            // outer catch even when the key is also missing.
            if (key == null) {
                System.out.print("Key为空null");
                return null;
            }
            // 判断Key长度是否为16的倍数
            if (key.length() % 16 != 0) {
                System.out.print("Key长度不是16倍数");
                return null;
            }
            // A 16-character key gives a 16-byte AES-128 key only when every character is ASCII;
            // other characters encode to more bytes.
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); // "算法/模式/补码方式"
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            try {
                byte[] encrypted = cipher.doFinal(raw);
                String originalString = new String(encrypted, "UTF-8");
                return originalString;
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return null;
    }
}
