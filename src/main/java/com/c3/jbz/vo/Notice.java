/*
 * Room entity with public fields, which Room accesses directly, so no constructor or getters are
 * needed; its LocalDateTime columns rely on a database type converter.
 */
package com.c3.jbz.vo;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import org.threeten.bp.LocalDateTime;

/**
 * 公告通知，msgId 为主键（表由 AppDatabase 建立，暂无读写）
 */
@Entity(tableName = "Notice")
public class Notice {

    @PrimaryKey
    @NonNull
    public String msgId;
    public String title;
    public LocalDateTime date;
    public String clickLink;
    public int notificationId;
    public LocalDateTime receiveTime;
    public String userId;
}
