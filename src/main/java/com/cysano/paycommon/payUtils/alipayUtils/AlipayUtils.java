/*
 * Builds the pieces of an Alipay fast-login auth request. buildAuthParamMap fills the fixed and
 * caller-supplied fields, and buildParam turns them into a URL-encoded query. getSign signs the
 * same pairs unencoded with the given RSA key and returns them as a sign= piece.
 */
package com.cysano.paycommon.payUtils.alipayUtils;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Alipay "fast login" auth request: parameters, query string and client-side signature.
 */
public class AlipayUtils {

    public static Map<String, String> buildAuthParamMap(String appId, String pid, String targetId, boolean rsa2) {
        // TreeMap keeps the keys sorted, though buildParam and getSign sort again, so any Map
        // works with them.
        Map<String, String> map = new TreeMap<>();
        map.put("apiname", "com.alipay.account.auth");
        map.put("method", "alipay.open.auth.sdk.code.get");
        map.put("app_id", appId);
        map.put("app_name", "mc");
        map.put("biz_type", "openservice");
        map.put("pid", pid);
        map.put("product_id", "APP_FAST_LOGIN");
        map.put("scope", "kuaijie");
        map.put("target_id", targetId);
        map.put("auth_type", "AUTHACCOUNT");
        // sign_type must agree with the rsa2 flag passed to getSign, or the signature algorithm
        // and the declared type differ.
        map.put("sign_type", rsa2 ? "RSA2" : "RSA");
        return map;
    }

    /** {@code k=urlencoded(v)&...} in key order. */
    public static String buildParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (String key : sortedKeys(map)) {
            // The & goes before every pair but the first, so there is no trailing separator: {a=1,
            // b=x y} gives a=1&b=x+y.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(encode(map.get(key)));
        }
        return sb.toString();
    }

    /** {@code sign=<urlencoded base64 signature>} of the raw sorted {@code k=v&...} (SHA256withRSA if rsa2, else SHA1withRSA). */
    public static String getSign(Map<String, String> map, String privateKey, boolean rsa2) {
        StringBuilder content = new StringBuilder();
        for (String key : sortedKeys(map)) {
            if (content.length() > 0) {
                content.append('&');
            }
            // Values go in raw here; only the final signature is URL-encoded, so the signed text
            // differs from buildParam's output.
            content.append(key).append('=').append(map.get(key));
        }
        String sign = "";
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.toString().getBytes("UTF-8"));
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "sign=" + encode(sign);
    }

    private static List<String> sortedKeys(Map<String, String> map) {
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        return keys;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
