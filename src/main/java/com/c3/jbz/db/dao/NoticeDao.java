package com.c3.jbz.db.dao;

import android.arch.persistence.room.Dao;

/**
 * Notice 表的访问接口，目前没有调用方需要的查询
 */
@Dao
public interface NoticeDao {
}
