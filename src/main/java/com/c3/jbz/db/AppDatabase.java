/*
 * Room database over four message tables, with date columns converted by DateConverter, kept as
 * one instance for the whole process. getInstance builds it lazily with double-checked locking on
 * a volatile field and uses the application context, so no activity is held. The DAO getters and
 * clearAllTables all work on that one instance.
 */
package com.c3.jbz.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;

import com.c3.jbz.db.dao.LogisticsDao;
import com.c3.jbz.db.dao.MessageInfoDao;
import com.c3.jbz.db.dao.MessageInfoH5Dao;
import com.c3.jbz.db.dao.NoticeDao;
import com.c3.jbz.vo.Logistics;
import com.c3.jbz.vo.MessageInfo;
import com.c3.jbz.vo.MessageInfoH5;
import com.c3.jbz.vo.Notice;

/**
 * 本地消息库。Room 的 builder 通过反射实例化 AppDatabase_Impl；查询不能在主线程执行。
 */
@Database(entities = {MessageInfo.class, Notice.class, Logistics.class, MessageInfoH5.class}, version = 2)
@TypeConverters(DateConverter.class)
public abstract class AppDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "jbz.db";

    private static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // build() does not open the file; Room opens it on first access.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return instance;
    }

    public abstract MessageInfoDao messageInfoDao();

    public abstract NoticeDao noticeDao();

    public abstract LogisticsDao logisticsDao();

    public abstract MessageInfoH5Dao messageInfoH5Dao();

    /**
     * Room 1.1 declares clearAllTables abstract, but AppDatabase_Impl was generated without it,
     * so it is implemented here: every entity table is emptied in one transaction.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, the same rule that applies to queries.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // All four DELETEs run in one transaction, so either every table is emptied or, if an
        // exception occurs, none is.
        beginTransaction();
        try {
            db.execSQL("DELETE FROM `MessageInfo`");
            db.execSQL("DELETE FROM `Notice`");
            db.execSQL("DELETE FROM `Logistics`");
            db.execSQL("DELETE FROM `MessageInfoH5`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }
}
