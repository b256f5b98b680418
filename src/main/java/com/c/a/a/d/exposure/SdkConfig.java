/*
 * A static holder whose init replaces the single instance. A later call therefore discards the
 * previous configuration, while appVersion, set separately by SdkContext.init, keeps its value.
 * Both collection flags start true.
 */
package com.c.a.a.d.exposure;

/**
 * The SDK's configuration. Null until SdkContext.init ran.
 */
public class SdkConfig {
    public static String appVersion;
    private static SdkConfig instance;
    private final String accountId;
    private String channel;
    private String cs1;
    private boolean collectEnabled = true;
    private boolean collectImages = true;

    private SdkConfig(String accountId) {
        this.accountId = accountId;
    }

    public static void init(String accountId) {
        instance = new SdkConfig(accountId);
    }

    public static SdkConfig getInstance() {
        return instance;
    }

    public String getAccountId() {
        return accountId;
    }

    public boolean isCollectEnabled() {
        return collectEnabled;
    }

    public boolean shouldCollectImages() {
        return collectImages;
    }

    public String getCs1() {
        return cs1;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * The debugger's WebSocket address, a pattern taking the account id and the project: the system property
     * {@code debugger.url} (e.g. {@code ws://127.0.0.1:8766/circle/%s/%s}).
     */
    public String getDebuggerUrl() {
        // System.getProperty returns null when the property is not set.
        return System.getProperty("debugger.url");
    }
}
