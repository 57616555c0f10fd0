/*
 * Room data access for MessageInfo rows. The constructor prepares two statement adapters: one for
 * INSERT OR REPLACE, binding all ten columns, and one for DELETE by msgId. insertMessageInfo and
 * deleteMessageInfo run these inside a transaction on the shared RoomDatabase. loadAllMessageInfo
 * returns a LiveData that reruns its query on a background thread whenever the messageinfo table
 * changes, mapping each row back into a MessageInfo with dates converted by DateConverter.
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
import com.c3.jbz.vo.MessageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.threeten.bp.LocalDateTime;

/**
 * Room DAO implementation in the form of LogisticsDao_Impl. Writes run in a transaction and
 * fire the invalidation tracker, which refreshes any live query on MessageInfo.
 */
public class MessageInfoDao_Impl implements MessageInfoDao {
  /**
   * The database passed in; every statement, transaction and invalidation observer goes through
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Prepares its INSERT once and reuses the statement for later inserts.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMessageInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMessageInfo;

  public MessageInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The bind order below must match the column list in the INSERT text, positions 1 to 10.
    this.__insertionAdapterOfMessageInfo = new EntityInsertionAdapter<MessageInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert that clashes with an existing row on a unique or primary key
        // replace that row instead of failing, so saving the same message twice keeps one copy.
        return "INSERT OR REPLACE INTO `MessageInfo`(`msgId`,`title`,`body`,`head`,`foot`,`date`,`clickLink`,`notificationId`,`receiveTime`,`userId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageInfo value) {
        // Each nullable field binds NULL when absent, because bindString rejects a null value.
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
        if (value.getBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBody());
        }
        if (value.getHead() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHead());
        }
        if (value.getFoot() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFoot());
        }
        final Long _tmp;
        // Dates are stored as the Long that DateConverter.toTimestamp returns; a null date becomes
        // a NULL column.
        _tmp = DateConverter.toTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        if (value.getClickLink() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getClickLink());
        }
        // Bound with no null branch, unlike the columns around it; loadAllMessageInfo reads it
        // back with getInt.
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
    this.__deletionAdapterOfMessageInfo = new EntityDeletionOrUpdateAdapter<MessageInfo>(__db) {
      @Override
      public String createQuery() {
        // Only msgId is matched, so the other fields of the passed objects do not affect which row
        // is deleted.
        return "DELETE FROM `MessageInfo` WHERE `msgId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageInfo value) {
        if (value.getMsgId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMsgId());
        }
      }
    };
  }

  @Override
  public void insertMessageInfo(MessageInfo messageInfo) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
    // back, leaving the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageInfo.insert(messageInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMessageInfo(List<MessageInfo> messageInfo) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per element; an empty list deletes nothing, and
      // because all deletes share one transaction, a failure part-way undoes the earlier ones.
      __deletionAdapterOfMessageInfo.handleMultiple(messageInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<MessageInfo>> loadAllMessageInfo(String userId) {
    // Newest first by receiveTime. A null userId is bound as NULL, and userId=NULL is never true
    // in SQL, so that query yields an empty list.
    final String _sql = "SELECT * FROM messageinfo where userId=? order by receiveTime desc";
    // Released only in finalize, because the LiveData may re-run the query while it is alive.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // ComputableLiveData runs compute on a background executor when the LiveData becomes active
    // and after each invalidate, then posts the result; getLiveData returns the LiveData to
    // observe.
    return new ComputableLiveData<List<MessageInfo>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<MessageInfo> compute() {
        // Registered weakly on the first compute, so this LiveData holds the strong reference.
        if (_observer == null) {
          // Watches the messageinfo table; each committed write to it calls invalidate, which
          // schedules compute again.
          _observer = new InvalidationTracker.Observer("messageinfo") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same statement, with userId bound once above, is reused on every recompute.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up by name on each run; getColumnIndexOrThrow throws
          // IllegalArgumentException if a column is missing, so a schema change without matching
          // code fails here.
          final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
          final int _cursorIndexOfHead = _cursor.getColumnIndexOrThrow("head");
          final int _cursorIndexOfFoot = _cursor.getColumnIndexOrThrow("foot");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfClickLink = _cursor.getColumnIndexOrThrow("clickLink");
          final int _cursorIndexOfNotificationId = _cursor.getColumnIndexOrThrow("notificationId");
          final int _cursorIndexOfReceiveTime = _cursor.getColumnIndexOrThrow("receiveTime");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          // Sized to the row count so the list does not have to grow while filling.
          final List<MessageInfo> _result = new ArrayList<MessageInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MessageInfo _item;
            final String _tmpMsgId;
            _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpBody;
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
            final String _tmpHead;
            _tmpHead = _cursor.getString(_cursorIndexOfHead);
            final String _tmpFoot;
            _tmpFoot = _cursor.getString(_cursorIndexOfFoot);
            final LocalDateTime _tmpDate;
            final Long _tmp;
            // getLong returns 0 for NULL, so isNull is checked first to keep a null date null.
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = DateConverter.toDate(_tmp);
            final String _tmpClickLink;
            _tmpClickLink = _cursor.getString(_cursorIndexOfClickLink);
            final int _tmpNotificationId;
            // getInt returns 0 for a NULL notificationId.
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
            // Arguments follow the same ten-column order as the INSERT, so a new column has to be
            // added in both places.
            _item = new MessageInfo(_tmpMsgId,_tmpTitle,_tmpBody,_tmpHead,_tmpFoot,_tmpDate,_tmpClickLink,_tmpNotificationId,_tmpReceiveTime,_tmpUserId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so an exception while mapping rows does not leave the cursor open.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
