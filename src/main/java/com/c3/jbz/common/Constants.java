/*
 * Shared constants for the app: the HTTP base address, size limits for WeChat thumbnails, and the
 * key names used to store settings. The keys are fixed strings, except IS_FIRST, which changes
 * with the app's version.
 */
package com.c3.jbz.common;

import com.blankj.utilcode.util.AppUtils;

public class Constants {
    /**
     * The trailing slash lets relative request paths be appended directly.
     */
    public static final String HTTP_BASE_URL="https://api.253.com/";
    /** 微信 */
    public static final int thumbDataMaxLen = 32768;  // 缩略图最大限制 32k
    public static final int THUMB_SIZE = 150;        // 缩略图最大尺寸 150*150 px
    /** SP*/
    public static final String AGENTID = "agentId";
    public static final String NAME = "name";
    public static final String TOKEN = "token";
    public static final String URL = "url";
    public static final String IS_LOGIN = "isLogin";
    /**
     * The version code is read once, when the class loads, so each version gets its own key. For
     * example, code 12 gives isFirst12, and a flag stored under an older version's key is not
     * found after an upgrade.
     */
    public static final String IS_FIRST = "isFirst"+ AppUtils.getAppVersionCode();
    public static final String  MAIN_COLOR = "mainColor";
    public static final String HEADER_IMG = "headerImg";
    public static final String SECONDARY_COLOR = "secondaryColor";
    public static final String IS_ANTI_COLOR = "isAntiColor";
    public static final String DOMAIN = "domain";
    public static final String THEME = "theme";
}
