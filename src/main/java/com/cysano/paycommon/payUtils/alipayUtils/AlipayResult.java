/*
 * Parses the map returned by the Alipay auth call. The top-level resultStatus, result and memo are
 * copied. The result string is then split on & into key=value pairs, and three known keys are
 * kept, optionally with surrounding quotes stripped.
 */
package com.cysano.paycommon.payUtils.alipayUtils;

import android.text.TextUtils;

import java.util.Map;

/**
 * Alipay AuthTask answer: resultStatus, memo, result and the result's result_code, auth_code and user_id.
 */
public class AlipayResult {

    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;
    private String userId;

    public AlipayResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves every field null instead of throwing.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            // Pieces without = are skipped; the split is at the first =, so a value holding =
            // stays whole.
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (removeBrackets) {
                // Example: the piece auth_code="abc" gives abc when removeBrackets is true, and
                // the quoted text otherwise.
                value = removeBrackets(value);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            } else if ("user_id".equals(key)) {
                userId = value;
            }
        }
    }

    private static String removeBrackets(String value) {
        // At most one quote is stripped at each end; a lone quote becomes empty.
        if (value.startsWith("\"")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getUserId() {
        return userId;
    }
}
