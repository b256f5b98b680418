// Plain stand-in for the Alipay SDK auth (com.alipay.sdk.app.AuthTask). The Alipay app can't run here: authV2 plays an
// Alipay user who approves the request and answers the map Alipay gives (resultStatus 9000, memo, and a result with
// success, result_code 200, the request's app_id and target_id, an auth_code and the user_id), made from the request.
package com.alipay.sdk.app;

import android.app.Activity;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    /**
     * The activity is ignored, where the Alipay SDK starts its auth flow from it.
     */
    public AuthTask(Activity activity) {
    }

    /**
     * showLoading is ignored, and sign is only checked for presence, never verified as Alipay
     * does.
     */
    public synchronized Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> request = new HashMap<>();
        for (String pair : authInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    request.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    request.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        Map<String, String> answer = new HashMap<>();
        String appId = request.get("app_id");
        if (appId == null || request.get("sign") == null) {
            answer.put("resultStatus", "4000");
            answer.put("memo", "参数错误");
            answer.put("result", "");
            return answer;
        }
        String pid = request.get("pid");
        String userId = "2088" + String.format("%012d", (("ali-user|" + pid).hashCode() & 0x7fffffffL) % 1000000000000L);
        String authCode = Long.toHexString((appId + "|" + userId).hashCode() & 0xffffffffL)
                + Long.toHexString(System.nanoTime());
        answer.put("resultStatus", "9000");
        answer.put("memo", "处理成功");
        answer.put("result", "success=true&result_code=200&app_id=" + appId + "&auth_code=" + authCode
                + "&scope=" + request.get("scope") + "&alipay_open_id=" + userId + "&user_id=" + userId
                + "&target_id=" + request.get("target_id"));
        return answer;
    }
}
