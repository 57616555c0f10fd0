/*
 * Room entity mapping a keyId to a content string; public fields let Room read and write them
 * directly.
 */
package com.c3.jbz.vo;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * H5 页面按 keyId 存取的一段内容（表由 AppDatabase 建立，暂无读写）
 */
@Entity(tableName = "MessageInfoH5")
public class MessageInfoH5 {

    @PrimaryKey
    @NonNull
    public String keyId;
    public String content;
}
