/*
 * Reads and writes the `contacts` table of a RoomDatabase, mapping each row's six columns to and
 * from ContactBean. The constructor builds three reusable write statements once: an
 * insert-or-replace adapter, a delete-by-uid adapter and a delete-all statement. Each write runs
 * inside its own transaction. Most reads acquire a pooled query per call and release it in a
 * finally block. getContacts instead hands its query to the invalidation tracker, so the returned
 * LiveData re-reads the table after every change. insertContacts is a coroutine call, while the
 * other methods block and refuse to run inside a suspending transaction.
 */
package com.app.conversation.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.app.conversation.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class ContactDao_Impl implements ContactDao {
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so a row that clashes on a unique key is overwritten rather than
   * making the insert fail.
   */
  private final EntityInsertionAdapter<ContactBean> __insertionAdapterOfContactBean;

  private final EntityDeletionOrUpdateAdapter<ContactBean> __deletionAdapterOfContactBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContactBean = new EntityInsertionAdapter<ContactBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `contacts` (`nickname`,`avatar`,`pinYin`,`uid`,`status`,`updated_at`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactBean value) {
        // Parameter positions 1 to 6 follow the column order in the INSERT text, so a column added
        // there must also be bound here at the matching index; nullable strings become SQL NULL,
        // while status and updated_at are primitives and are always bound.
        if (value.getNickname() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNickname());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAvatar());
        }
        if (value.getPinYin() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPinYin());
        }
        if (value.getUid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUid());
        }
        stmt.bindLong(5, value.getStatus());
        stmt.bindLong(6, value.getUpdated_at());
      }
    };
    // Matches on uid alone; a bean whose uid is null binds NULL, and `uid = NULL` is never true in
    // SQL, so such a delete removes nothing.
    this.__deletionAdapterOfContactBean = new EntityDeletionOrUpdateAdapter<ContactBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `contacts` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactBean value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
      }
    };
    // One compiled statement shared by all deleteAll calls; acquire and release hand it out and
    // take it back.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from contacts";
        return _query;
      }
    };
  }

  @Override
  public Object insertContacts(final ContactBean[] contactBeans,
      Continuation<? super Unit> continuation) {
    // The `true` flag runs the callable within a transaction, and the whole array is inserted in
    // one transaction, so either every bean is written or none is.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfContactBean.insert(contactBeans);
          // Marks success only after the insert returns; if it throws, endTransaction in the
          // finally rolls the batch back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public void delContact(final ContactBean contactBean) {
    // Fails fast when called from inside a suspending transaction, where this blocking work would
    // not share that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which this method discards.
      __deletionAdapterOfContactBean.handle(contactBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction and inside finally, so the shared statement is returned for
      // reuse even when the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ContactBean>> getContacts() {
    final String _sql = "SELECT * FROM contacts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker re-runs the callable each time the `contacts` table is invalidated. The `false`
    // means the read is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"contacts"}, false, new Callable<List<ContactBean>>() {
      @Override
      public List<ContactBean> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfPinYin = CursorUtil.getColumnIndexOrThrow(_cursor, "pinYin");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          // Sized from the row count so the list needs no regrowth; an empty table yields an empty
          // list, never null.
          final List<ContactBean> _result = new ArrayList<ContactBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ContactBean _item;
            _item = new ContactBean();
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            _item.setNickname(_tmpNickname);
            final String _tmpAvatar;
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            _item.setAvatar(_tmpAvatar);
            final String _tmpPinYin;
            _tmpPinYin = _cursor.getString(_cursorIndexOfPinYin);
            _item.setPinYin(_tmpPinYin);
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final long _tmpUpdated_at;
            _tmpUpdated_at = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item.setUpdated_at(_tmpUpdated_at);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The LiveData may run the query many times, so the pooled statement can only be released
        // once the callable itself is discarded.
        _statement.release();
      }
    });
  }

  @Override
  public ContactBean getLatestContact() {
    // Picks the row with the largest updated_at; for rows with 5 and 9 it returns the 9 row. On a
    // tie, SQLite decides which row comes back.
    final String _sql = "SELECT * FROM contacts ORDER BY  updated_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfPinYin = CursorUtil.getColumnIndexOrThrow(_cursor, "pinYin");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final ContactBean _result;
      if (_cursor.moveToFirst()) {
        _result = new ContactBean();
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        _result.setNickname(_tmpNickname);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        _result.setAvatar(_tmpAvatar);
        final String _tmpPinYin;
        _tmpPinYin = _cursor.getString(_cursorIndexOfPinYin);
        _result.setPinYin(_tmpPinYin);
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final long _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _result.setUpdated_at(_tmpUpdated_at);
      } else {
        // An empty table gives null rather than an empty bean, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getContactsCount() {
    final String _sql = "SELECT COUNT(*) FROM contacts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // COUNT(*) always yields one row, so the 0 branch is only a fallback; with three contacts
        // this returns 3.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ContactBean getContact(final String uid) {
    final String _sql = "SELECT * FROM contacts where uid=?";
    // Reserves one argument slot; bind indexes start at 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uid binds NULL, and `uid=NULL` matches nothing, so the method then returns null.
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfPinYin = CursorUtil.getColumnIndexOrThrow(_cursor, "pinYin");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final ContactBean _result;
      // If several rows share the uid, only the first one the cursor returns is mapped.
      if (_cursor.moveToFirst()) {
        _result = new ContactBean();
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        _result.setNickname(_tmpNickname);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        _result.setAvatar(_tmpAvatar);
        final String _tmpPinYin;
        _tmpPinYin = _cursor.getString(_cursorIndexOfPinYin);
        _result.setPinYin(_tmpPinYin);
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final long _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _result.setUpdated_at(_tmpUpdated_at);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
