/*
 * Room entity for one message push notification, carrying title, head, body and foot text plus
 * link and times. Without setters, Room reads columns through the getters and creates rows with
 * the constructor, whose parameter names match the fields. The LocalDateTime columns need a type
 * converter on the database.
 */
package com.c3.jbz.vo;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import org.threeten.bp.LocalDateTime;

/**
 * 消息通知，一条推送一行，msgId 为主键
 */
@Entity(tableName = "MessageInfo")
public class MessageInfo {

    /**
     * msgId must be non-null and unique; a second insert with the same msgId either fails or
     * replaces, per the insert's conflict strategy.
     */
    @PrimaryKey
    @NonNull
    private String msgId;
    private String title;
    private String body;
    private String head;
    private String foot;
    private LocalDateTime date;
    private String clickLink;
    private int notificationId;
    // 收到推送的时间，列表按它倒序
    private LocalDateTime receiveTime;
    private String userId;

    /**
     * Renaming a parameter away from its field name breaks Room's mapping into this constructor.
     */
    public MessageInfo(@NonNull String msgId, String title, String body, String head, String foot, LocalDateTime date,
                       String clickLink, int notificationId, LocalDateTime receiveTime, String userId) {
        this.msgId = msgId;
        this.title = title;
        this.body = body;
        this.head = head;
        this.foot = foot;
        this.date = date;
        this.clickLink = clickLink;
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

    public String getBody() {
        return body;
    }

    public String getHead() {
        return head;
    }

    public String getFoot() {
        return foot;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public String getClickLink() {
        return clickLink;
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
