/*
 * Mutable, serializable data holder for one user or agent account record. Every field is private
 * and is reached only through a matching getter and setter pair, with no logic, checks or derived
 * values. Each field holds whatever the caller last set. Until then, numbers read as zero, flags
 * as false and text as null.
 */
package com.c3.jbz.bean.web;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
    /**
     * This is the only identifier held as long; the other numeric ids are int, so a value beyond
     * the int range fits only here.
     */
    private long agentid;
    private String mobile;
    private int fxid;
    private int sjid;
    private String fxname;
    private int zmrid;
    private String agentdesc;
    /**
     * Stored exactly as given; no set of allowed status codes is enforced in this class.
     */
    private int status;
    private String openid;
    private String headurl;
    private String nick;
    /**
     * Kept as plain text, so no date format is parsed or checked, and birthday is treated the same
     * way.
     */
    private String createdate;//注册时间
    private String agenturl;//商户链接
    private String qrcodeurl;//二维码地址
    private String mediaid;//二维码水印
    /**
     * Zero means either not set or a real id of zero; the bean cannot tell the two apart, and the
     * same holds for the other int ids.
     */
    private int zmr2id;//直接上级的id
    private int zmr3id;//直接上上级id
    private int nfxid;//拉新id
    private String nfxname;//拉新名称
    private int p1;
    private String orderid;
    private int pp1;
    /**
     * Because the getter is isHasPassword, bean-style tools see this property as hasPassword.
     */
    private boolean hasPassword;
    /**
     * Stays false until setPerfect is called, like hasPassword.
     */
    private boolean perfect;
    private String birthday;

    public long getAgentid() {
        return agentid;
    }

    public void setAgentid(long agentid) {
        this.agentid = agentid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getFxid() {
        return fxid;
    }

    public void setFxid(int fxid) {
        this.fxid = fxid;
    }

    public int getSjid() {
        return sjid;
    }

    public void setSjid(int sjid) {
        this.sjid = sjid;
    }

    public String getFxname() {
        return fxname;
    }

    public void setFxname(String fxname) {
        this.fxname = fxname;
    }

    public int getZmrid() {
        return zmrid;
    }

    public void setZmrid(int zmrid) {
        this.zmrid = zmrid;
    }

    public String getAgentdesc() {
        return agentdesc;
    }

    public void setAgentdesc(String agentdesc) {
        this.agentdesc = agentdesc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getAgenturl() {
        return agenturl;
    }

    public void setAgenturl(String agenturl) {
        this.agenturl = agenturl;
    }

    public String getQrcodeurl() {
        return qrcodeurl;
    }

    public void setQrcodeurl(String qrcodeurl) {
        this.qrcodeurl = qrcodeurl;
    }

    public String getMediaid() {
        return mediaid;
    }

    public void setMediaid(String mediaid) {
        this.mediaid = mediaid;
    }

    public int getZmr2id() {
        return zmr2id;
    }

    public void setZmr2id(int zmr2id) {
        this.zmr2id = zmr2id;
    }

    public int getZmr3id() {
        return zmr3id;
    }

    public void setZmr3id(int zmr3id) {
        this.zmr3id = zmr3id;
    }

    public int getNfxid() {
        return nfxid;
    }

    public void setNfxid(int nfxid) {
        this.nfxid = nfxid;
    }

    public String getNfxname() {
        return nfxname;
    }

    public void setNfxname(String nfxname) {
        this.nfxname = nfxname;
    }

    public int getP1() {
        return p1;
    }

    public void setP1(int p1) {
        this.p1 = p1;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public int getPp1() {
        return pp1;
    }

    public void setPp1(int pp1) {
        this.pp1 = pp1;
    }

    /**
     * Returns the stored flag only; nothing here checks an actual password.
     */
    public boolean isHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public boolean isPerfect() {
        return perfect;
    }

    public void setPerfect(boolean perfect) {
        this.perfect = perfect;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Accepts any string, including null or empty, with no check on its format.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
