/*
 * Builds the Room database for four tables, MessageInfo, Notice, Logistics and MessageInfoH5.
 * createOpenHelper supplies the SQL that creates, drops and checks those tables, and its open
 * callback connects the opened database to the invalidation tracker. createInvalidationTracker
 * lists the same four tables so that DAO queries can observe changes to them. Each DAO accessor
 * builds its implementation lazily, once, and passes this database to it, so all four DAOs share
 * one RoomDatabase and one tracker.
 */
package com.c3.jbz.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.c3.jbz.db.dao.LogisticsDao;
import com.c3.jbz.db.dao.LogisticsDao_Impl;
import com.c3.jbz.db.dao.MessageInfoDao;
import com.c3.jbz.db.dao.MessageInfoDao_Impl;
import com.c3.jbz.db.dao.MessageInfoH5Dao;
import com.c3.jbz.db.dao.MessageInfoH5Dao_Impl;
import com.c3.jbz.db.dao.NoticeDao;
import com.c3.jbz.db.dao.NoticeDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO instances. They are volatile so that a value written inside an accessor's
   * synchronized block is visible to threads that read the field outside the lock.
   */
  private volatile MessageInfoDao _messageInfoDao;

  private volatile NoticeDao _noticeDao;

  private volatile LogisticsDao _logisticsDao;

  private volatile MessageInfoH5Dao _messageInfoH5Dao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper gets schema version 2 and the identity hash string that createAllTables also
    // writes into room_master_table. Room compares the stored hash with this one on open, so the
    // two strings must stay identical.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must match what validateMigration expects. msgId is
        // the primary key, so a second row with the same msgId can only replace the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageInfo` (`msgId` TEXT NOT NULL, `title` TEXT, `body` TEXT, `head` TEXT, `foot` TEXT, `date` INTEGER, `clickLink` TEXT, `notificationId` INTEGER NOT NULL, `receiveTime` INTEGER, `userId` TEXT, PRIMARY KEY(`msgId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Notice` (`msgId` TEXT NOT NULL, `title` TEXT, `date` INTEGER, `clickLink` TEXT, `notificationId` INTEGER NOT NULL, `receiveTime` INTEGER, `userId` TEXT, PRIMARY KEY(`msgId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Logistics` (`msgId` TEXT NOT NULL, `title` TEXT, `date` INTEGER, `clickLink` TEXT, `status` TEXT, `goodsPic` TEXT, `expressNo` TEXT, `notificationId` INTEGER NOT NULL, `receiveTime` INTEGER, `userId` TEXT, PRIMARY KEY(`msgId`))");
        // MessageInfoH5 is keyed by keyId rather than msgId and holds a single content column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageInfoH5` (`keyId` TEXT NOT NULL, `content` TEXT, PRIMARY KEY(`keyId`))");
        // room_master_table keeps the identity hash in the row with id 42. INSERT OR REPLACE
        // overwrites that row rather than adding a second one if createAllTables runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"12d2f8abb06389c5199cb48e6357a379\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the four entity tables and leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `MessageInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `Notice`");
        _db.execSQL("DROP TABLE IF EXISTS `Logistics`");
        _db.execSQL("DROP TABLE IF EXISTS `MessageInfoH5`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs each registered callback's onCreate in list order. The null check covers the case
        // where there is no callback list.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before internalInitInvalidationTracker, so that the tracker and
        // later DAO calls use this opened database. User onOpen callbacks run last, after tracking
        // is ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the migrated database. The first table that differs throws IllegalStateException with
        // both shapes in the message, so a migration that forgets a column fails on open instead
        // of at a later query.
        final HashMap<String, TableInfo.Column> _columnsMessageInfo = new HashMap<String, TableInfo.Column>(10);
        // The Column arguments are name, type, not-null flag and primary-key position. msgId is
        // TEXT, NOT NULL and position 1 of the key, while 0 marks a column that is outside the
        // key.
        _columnsMessageInfo.put("msgId", new TableInfo.Column("msgId", "TEXT", true, 1));
        _columnsMessageInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsMessageInfo.put("body", new TableInfo.Column("body", "TEXT", false, 0));
        _columnsMessageInfo.put("head", new TableInfo.Column("head", "TEXT", false, 0));
        _columnsMessageInfo.put("foot", new TableInfo.Column("foot", "TEXT", false, 0));
        _columnsMessageInfo.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsMessageInfo.put("clickLink", new TableInfo.Column("clickLink", "TEXT", false, 0));
        // notificationId is the only other NOT NULL column, matching the CREATE TABLE statement.
        _columnsMessageInfo.put("notificationId", new TableInfo.Column("notificationId", "INTEGER", true, 0));
        _columnsMessageInfo.put("receiveTime", new TableInfo.Column("receiveTime", "INTEGER", false, 0));
        _columnsMessageInfo.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        // Empty sets, because these tables declare no foreign keys or indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageInfo = new TableInfo("MessageInfo", _columnsMessageInfo, _foreignKeysMessageInfo, _indicesMessageInfo);
        final TableInfo _existingMessageInfo = TableInfo.read(_db, "MessageInfo");
        if (! _infoMessageInfo.equals(_existingMessageInfo)) {
          throw new IllegalStateException("Migration didn't properly handle MessageInfo(com.c3.jbz.vo.MessageInfo).\n"
                  + " Expected:\n" + _infoMessageInfo + "\n"
                  + " Found:\n" + _existingMessageInfo);
        }
        // Same check for Notice, which has seven of the MessageInfo columns and lacks body, head
        // and foot.
        final HashMap<String, TableInfo.Column> _columnsNotice = new HashMap<String, TableInfo.Column>(7);
        _columnsNotice.put("msgId", new TableInfo.Column("msgId", "TEXT", true, 1));
        _columnsNotice.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsNotice.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsNotice.put("clickLink", new TableInfo.Column("clickLink", "TEXT", false, 0));
        _columnsNotice.put("notificationId", new TableInfo.Column("notificationId", "INTEGER", true, 0));
        _columnsNotice.put("receiveTime", new TableInfo.Column("receiveTime", "INTEGER", false, 0));
        _columnsNotice.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotice = new TableInfo("Notice", _columnsNotice, _foreignKeysNotice, _indicesNotice);
        final TableInfo _existingNotice = TableInfo.read(_db, "Notice");
        if (! _infoNotice.equals(_existingNotice)) {
          throw new IllegalStateException("Migration didn't properly handle Notice(com.c3.jbz.vo.Notice).\n"
                  + " Expected:\n" + _infoNotice + "\n"
                  + " Found:\n" + _existingNotice);
        }
        // Logistics replaces body, head and foot with status, goodsPic and expressNo. The map
        // capacity of 10 is the column count.
        final HashMap<String, TableInfo.Column> _columnsLogistics = new HashMap<String, TableInfo.Column>(10);
        _columnsLogistics.put("msgId", new TableInfo.Column("msgId", "TEXT", true, 1));
        _columnsLogistics.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsLogistics.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsLogistics.put("clickLink", new TableInfo.Column("clickLink", "TEXT", false, 0));
        _columnsLogistics.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsLogistics.put("goodsPic", new TableInfo.Column("goodsPic", "TEXT", false, 0));
        _columnsLogistics.put("expressNo", new TableInfo.Column("expressNo", "TEXT", false, 0));
        _columnsLogistics.put("notificationId", new TableInfo.Column("notificationId", "INTEGER", true, 0));
        _columnsLogistics.put("receiveTime", new TableInfo.Column("receiveTime", "INTEGER", false, 0));
        _columnsLogistics.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLogistics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLogistics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLogistics = new TableInfo("Logistics", _columnsLogistics, _foreignKeysLogistics, _indicesLogistics);
        final TableInfo _existingLogistics = TableInfo.read(_db, "Logistics");
        if (! _infoLogistics.equals(_existingLogistics)) {
          throw new IllegalStateException("Migration didn't properly handle Logistics(com.c3.jbz.vo.Logistics).\n"
                  + " Expected:\n" + _infoLogistics + "\n"
                  + " Found:\n" + _existingLogistics);
        }
        // MessageInfoH5 has two columns, with keyId as its only key column.
        final HashMap<String, TableInfo.Column> _columnsMessageInfoH5 = new HashMap<String, TableInfo.Column>(2);
        _columnsMessageInfoH5.put("keyId", new TableInfo.Column("keyId", "TEXT", true, 1));
        _columnsMessageInfoH5.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageInfoH5 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageInfoH5 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageInfoH5 = new TableInfo("MessageInfoH5", _columnsMessageInfoH5, _foreignKeysMessageInfoH5, _indicesMessageInfoH5);
        final TableInfo _existingMessageInfoH5 = TableInfo.read(_db, "MessageInfoH5");
        if (! _infoMessageInfoH5.equals(_existingMessageInfoH5)) {
          throw new IllegalStateException("Migration didn't properly handle MessageInfoH5(com.c3.jbz.vo.MessageInfoH5).\n"
                  + " Expected:\n" + _infoMessageInfoH5 + "\n"
                  + " Found:\n" + _existingMessageInfoH5);
        }
      }
    }, "12d2f8abb06389c5199cb48e6357a379");
    // The configuration carries the context, the database file name and the callback above. The
    // factory from the caller's DatabaseConfiguration decides which SQLite helper gets built.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These are the table names that DAO observers, such as the one on logistics in
    // LogisticsDao_Impl, can watch for changes.
    return new InvalidationTracker(this, "MessageInfo","Notice","Logistics","MessageInfoH5");
  }

  /**
   * Double-checked lazy creation. The unlocked read returns an existing DAO quickly, and the
   * second null check inside the lock stops two threads from both constructing one. The other
   * three accessors follow the same pattern.
   */
  @Override
  public MessageInfoDao messageInfoDao() {
    if (_messageInfoDao != null) {
      return _messageInfoDao;
    } else {
      synchronized(this) {
        if(_messageInfoDao == null) {
          _messageInfoDao = new MessageInfoDao_Impl(this);
        }
        return _messageInfoDao;
      }
    }
  }

  @Override
  public NoticeDao noticeDao() {
    if (_noticeDao != null) {
      return _noticeDao;
    } else {
      synchronized(this) {
        if(_noticeDao == null) {
          _noticeDao = new NoticeDao_Impl(this);
        }
        return _noticeDao;
      }
    }
  }

  @Override
  public LogisticsDao logisticsDao() {
    if (_logisticsDao != null) {
      return _logisticsDao;
    } else {
      synchronized(this) {
        if(_logisticsDao == null) {
          _logisticsDao = new LogisticsDao_Impl(this);
        }
        return _logisticsDao;
      }
    }
  }

  @Override
  public MessageInfoH5Dao messageInfoH5Dao() {
    if (_messageInfoH5Dao != null) {
      return _messageInfoH5Dao;
    } else {
      synchronized(this) {
        if(_messageInfoH5Dao == null) {
          _messageInfoH5Dao = new MessageInfoH5Dao_Impl(this);
        }
        return _messageInfoH5Dao;
      }
    }
  }
}
