package com.c3.jbz.db.dao;

import android.arch.persistence.room.RoomDatabase;

/**
 * Room DAO implementation for NoticeDao, which declares no methods yet.
 */
public class NoticeDao_Impl implements NoticeDao {
  /**
   * Room supplies the database here, but it is not kept because this DAO declares no queries.
   */
  public NoticeDao_Impl(RoomDatabase __db) {
  }
}
