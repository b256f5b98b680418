/*
 * Read-only after parsing: Gson fills the private fields by reflection, and only getters are
 * offered.
 */
package com.cysano.common.update.bean;

/**
 * The newest version as the app server names it (Gson; field names are the JSON keys).
 */
public class VersionInfo {

    /**
     * Compared against the installed versionCode by UpdateManager.hasNewVersion; it is 0 when the
     * key is absent.
     */
    private int versionCode;
    private String versionName;
    private String content;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
