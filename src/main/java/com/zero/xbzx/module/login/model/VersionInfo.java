/*
 * Read-only reply of the version check; when a field is missing it stays 0 or null, which does not
 * match the value 2 that signals an update.
 */
package com.zero.xbzx.module.login.model;

/**
 * Reply of version/checkByCode: isNeed 2 = update available, isForce 2 = forced update.
 */
public class VersionInfo {
    private int isNeed;
    private int isForce;
    private String downloadUrl;
    private String versionExplain;

    public int getIsNeed() {
        return isNeed;
    }

    public int getIsForce() {
        return isForce;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVersionExplain() {
        return versionExplain;
    }
}
