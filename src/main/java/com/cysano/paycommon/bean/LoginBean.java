/*
 * Gson target for the app server login reply: succ and msg report the outcome, and data carries
 * the session and VIP fields.
 */
package com.cysano.paycommon.bean;

/**
 * App server login answer.
 */
public class LoginBean {

    /**
     * It is false when the key is absent, because Gson leaves primitives at their default.
     */
    private boolean succ;
    private String msg;
    private DataBean data;

    public boolean isSucc() {
        return succ;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * timeExpire and overdue correspond to the same-named user_info entries that UserManager.isVip
     * reads.
     */
    public static class DataBean {
        /** VIP expiry "yyyy-MM-dd HH:mm:ss", empty when never VIP. */
        private String timeExpire;
        private boolean overdue;
        private boolean isR;
        private String accessToken;
        private String userId;

        public String getTimeExpire() {
            return timeExpire;
        }

        public boolean isOverdue() {
            return overdue;
        }

        public boolean isIsR() {
            return isR;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getUserId() {
            return userId;
        }
    }
}
