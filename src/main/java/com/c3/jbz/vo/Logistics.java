/*
 * Room entity for one logistics push notification. The constructor sets every column and only
 * getters follow, so Room builds rows through this constructor, matching its parameter names to
 * the fields. The LocalDateTime columns need a type converter on the database, since Room cannot
 * store that type by itself.
 */
package com.c3.jbz.vo;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import org.threeten.bp.LocalDateTime;

/**
 * 物流通知，一条推送一行，msgId 为主键
 */
@Entity(tableName = "Logistics")
public class Logistics {

    /**
     * msgId must be non-null and unique; inserting a row with an existing msgId either fails or
     * replaces, depending on the insert's conflict strategy.
     */
    @PrimaryKey
    @NonNull
    private String msgId;
    private String title;
    private LocalDateTime date;
    private String clickLink;
    private String status;
    private String goodsPic;
    private String expressNo;
    private int notificationId;
    // 收到推送的时间，列表按它倒序
    private LocalDateTime receiveTime;
    private String userId;

    /**
     * Parameter names must stay equal to the field names, or Room cannot map columns into this
     * constructor.
     */
    public Logistics(@NonNull String msgId, String title, LocalDateTime date, String clickLink, String status,
                     String goodsPic, String expressNo, int notificationId, LocalDateTime receiveTime, String userId) {
        this.msgId = msgId;
        this.title = title;
        this.date = date;
        this.clickLink = clickLink;
        this.status = status;
        this.goodsPic = goodsPic;
        this.expressNo = expressNo;
        this.notificationId = notificationId;
        this.receiveTime = receiveTime;
        this.userId = userId;
    }

    @NonNull
    public String getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public String getClickLink() {
        return clickLink;
    }

    public String getStatus() {
        return status;
    }

    public String getGoodsPic() {
        return goodsPic;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public LocalDateTime getReceiveTime() {
        return receiveTime;
    }

    public String getUserId() {
        return userId;
    }
}
