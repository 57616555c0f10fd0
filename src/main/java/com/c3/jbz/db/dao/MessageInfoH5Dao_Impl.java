package com.c3.jbz.db.dao;

import android.arch.persistence.room.RoomDatabase;

/**
 * Room DAO implementation for MessageInfoH5Dao, which declares no methods yet.
 */
public class MessageInfoH5Dao_Impl implements MessageInfoH5Dao {
  /**
   * Room supplies the database here, but it is not kept because this DAO declares no queries.
   */
  public MessageInfoH5Dao_Impl(RoomDatabase __db) {
  }
}
