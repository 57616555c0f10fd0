/*
 * App configuration response: the H5 domain and theme colour, plus version name, download address,
 * change text and update flags for an update prompt.
 */
package com.c3.jbz.bean;

/**
 * App配置及版本信息：H5域名、主题色、最新版本
 */
public class ConfigBean {
    private String domain;
    private String mainColor;
    private int isNew;//1:有新版本
    private String versionName;
    private String downloadUrl;
    private String updateContent;
    /**
     * isNew and isForceUpdate are plain ints, so they are 0 if never set.
     */
    private int isForceUpdate;//0:非强制更新

    public String getDomain() {
        return domain;
    }

    public String getMainColor() {
        return mainColor;
    }

    public int getIsNew() {
        return isNew;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public int getIsForceUpdate() {
        return isForceUpdate;
    }
}
