/*
 * Poster list response: body holds the poster templates and the user's own QR code image address.
 */
package com.c3.jbz.bean;

import java.util.List;

/**
 * 我的海报列表应答；没有海报时 body 为空，message 给出原因
 */
public class MyQrcodeList extends BaseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private List<poster> posters;
        private String qrcodeurl;//我的二维码图片

        /**
         * Can be null when the response has no list; ViewPageAdapter counts a null list as empty.
         */
        public List<poster> getPosters() {
            return posters;
        }

        public String getQrcodeurl() {
            return qrcodeurl;
        }
    }

    /** 一张海报模板：id 与缩略图地址 */
    public static class poster {
        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }
}
