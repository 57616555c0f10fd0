/*
 * Implements LogisticsDao against the shared RoomDatabase. Two adapters, built once in the
 * constructor, hold the INSERT OR REPLACE and DELETE statements and bind a Logistics object's
 * fields to them; each write runs inside its own transaction. loadAllLogistics binds the user id
 * to a pooled query and returns LiveData whose compute step reads rows into Logistics objects,
 * converting epoch seconds through DateConverter. An invalidation observer on the logistics table
 * reruns that step after writes.
 */
package com.c3.jbz.db.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.c3.jbz.db.DateConverter;
import com.c3.jbz.vo.Logistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.threeten.bp.LocalDateTime;

public class LogisticsDao_Impl implements LogisticsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLogistics;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLogistics;

  public LogisticsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogistics = new EntityInsertionAdapter<Logistics>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order fixes the bind indices below, 1 for msgId through 10 for userId,
        // so adding a column means changing both.
        return "INSERT OR REPLACE INTO `Logistics`(`msgId`,`title`,`date`,`clickLink`,`status`,`goodsPic`,`expressNo`,`notificationId`,`receiveTime`,`userId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Logistics value) {
        // Null fields bind as SQL NULL. For msgId, which is declared NOT NULL, that makes the
        // insert fail with a constraint error.
        if (value.getMsgId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMsgId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        final Long _tmp;
        // date is stored as epoch seconds in UTC; for example, 1970-01-01T00:01:30 binds 90, and a
        // null date becomes NULL.
        _tmp = DateConverter.toTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.getClickLink() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getClickLink());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStatus());
        }
        if (value.getGoodsPic() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGoodsPic());
        }
        if (value.getExpressNo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExpressNo());
        }
        // notificationId is NOT NULL in the table, so it is bound with no null branch.
        stmt.bindLong(8, value.getNotificationId());
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.getReceiveTime());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_1);
        }
        if (value.getUserId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserId());
        }
      }
    };
    this.__deletionAdapterOfLogistics = new EntityDeletionOrUpdateAdapter<Logistics>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on msgId alone, so the other fields of the passed object need not match
        // the stored row.
        return "DELETE FROM `Logistics` WHERE `msgId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Logistics value) {
        if (value.getMsgId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMsgId());
        }
      }
    };
  }

  @Override
  public void insertLogistics(Logistics logistics) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back. Inserting two objects with the same msgId leaves one row, the later one.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLogistics.insert(logistics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLogistics(List<Logistics> logistics) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE for each element inside this single transaction, so either
      // all deletions commit or none do. An empty list deletes nothing.
      __deletionAdapterOfLogistics.handleMultiple(logistics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Logistics>> loadAllLogistics(String userId) {
    // Same text as the @Query, with :userId turned into ?. ORDER BY receiveTime DESC puts the
    // newest rows first and, in SQLite, rows with a NULL receiveTime last.
    final String _sql = "SELECT * FROM logistics where userId=? order by receiveTime desc";
    // Takes a pooled statement with room for one argument. It is kept for the LiveData's lifetime
    // and released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds NULL, and userId=NULL is never true in SQL, so the list is then empty.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return new ComputableLiveData<List<Logistics>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Logistics> compute() {
        // The observer is created and registered once, on the first compute. The tracker holds it
        // weakly, so this field keeps it alive, and each change to logistics calls invalidate,
        // which reruns compute.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("logistics") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same bound statement is rerun on every compute, which is why it is not released
        // here.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indices are looked up once per query; getColumnIndexOrThrow throws if the table
          // lacks a column.
          final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfClickLink = _cursor.getColumnIndexOrThrow("clickLink");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfGoodsPic = _cursor.getColumnIndexOrThrow("goodsPic");
          final int _cursorIndexOfExpressNo = _cursor.getColumnIndexOrThrow("expressNo");
          final int _cursorIndexOfNotificationId = _cursor.getColumnIndexOrThrow("notificationId");
          final int _cursorIndexOfReceiveTime = _cursor.getColumnIndexOrThrow("receiveTime");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final List<Logistics> _result = new ArrayList<Logistics>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Logistics _item;
            final String _tmpMsgId;
            _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final LocalDateTime _tmpDate;
            final Long _tmp;
            // The NULL check keeps a missing date null. Reading it as a number could give 0, which
            // toDate would turn into 1970-01-01T00:00.
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = DateConverter.toDate(_tmp);
            final String _tmpClickLink;
            _tmpClickLink = _cursor.getString(_cursorIndexOfClickLink);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpGoodsPic;
            _tmpGoodsPic = _cursor.getString(_cursorIndexOfGoodsPic);
            final String _tmpExpressNo;
            _tmpExpressNo = _cursor.getString(_cursorIndexOfExpressNo);
            final int _tmpNotificationId;
            _tmpNotificationId = _cursor.getInt(_cursorIndexOfNotificationId);
            final LocalDateTime _tmpReceiveTime;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfReceiveTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfReceiveTime);
            }
            _tmpReceiveTime = DateConverter.toDate(_tmp_1);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item = new Logistics(_tmpMsgId,_tmpTitle,_tmpDate,_tmpClickLink,_tmpStatus,_tmpGoodsPic,_tmpExpressNo,_tmpNotificationId,_tmpReceiveTime,_tmpUserId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement only when this object is garbage collected.
        _statement.release();
      }
    }.getLiveData();
  }
}
