/*
 * Stores and reads chat messages in a SQLite table named message through Room, mapping each
 * MessageBean and its optional nested Content onto one flat row of eighteen columns. Writes go
 * through an insertion adapter, an update adapter or one of three reusable statements. Each write
 * runs in a transaction that commits only if its statement returns without throwing. Reads bind
 * their arguments into a pooled RoomSQLiteQuery, run it, and rebuild beans with the same
 * column-to-field mapping the writes use, then release the cursor and query in finally blocks. One
 * StringArrayConverter instance is shared by the insert, update and row-reading paths to turn the
 * target_unames list into a single text column and back.
 */
package com.app.conversation.database;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.app.conversation.bean.Content;
import com.app.conversation.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Implements MessageDao against one RoomDatabase; every adapter and shared statement is built once
 * in the constructor and reused by later calls, so one instance serves all calls against the
 * database passed in.
 */
public final class MessageDao_Impl implements MessageDao {
  /**
   * Database that owns the connection and transactions; each write method begins, commits and ends
   * its transaction on it, and every adapter and shared statement below is bound to it.
   */
  private final RoomDatabase __db;

  /**
   * Compiles and binds the INSERT OR REPLACE used by insertMessage; its bind order must stay in
   * step with the column list in its SQL.
   */
  private final EntityInsertionAdapter<MessageBean> __insertionAdapterOfMessageBean;

  /**
   * Turns the target_unames list into one string when binding and back into a list when reading;
   * both directions must use this same instance's format.
   */
  private final StringArrayConverter __stringArrayConverter = new StringArrayConverter();

  /**
   * Adapter behind updateMessage; it binds all eighteen columns plus the id used in the WHERE
   * clause.
   */
  private final EntityDeletionOrUpdateAdapter<MessageBean> __updateAdapterOfMessageBean;

  /**
   * Reusable statement that sets readStatus to 1 on every message of one gid.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageReadStatus;

  /**
   * Reusable statement that removes every message of one gid.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMessages;

  /**
   * Reusable statement that empties the whole table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds adapter and statement objects here; the SQL text each one returns from createQuery
   * is what gets compiled when the statement is used.
   */
  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders are numbered in the order of the column list, so position 1 is fake_id and
    // position 18 is target_unames; adding or moving a column means changing this SQL, both bind
    // methods and all four row readers together.
    this.__insertionAdapterOfMessageBean = new EntityInsertionAdapter<MessageBean>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any existing row that conflicts on a unique or primary-key constraint
        // and writes the new one in its place, so inserting a message whose key already exists
        // overwrites it instead of throwing.
        return "INSERT OR REPLACE INTO `message` (`fake_id`,`id`,`userId`,`ctype`,`nickName`,`gid`,`createdTime`,`userAvatar`,`status`,`readStatus`,`localPath`,`text`,`profile`,`attachName`,`originName`,`target_gname`,`op_uname`,`target_unames`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageBean value) {
        // Nullable strings get an explicit bindNull, because Android's bindString rejects a null
        // value with an exception.
        if (value.getFake_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFake_id());
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        // ctype, createdTime, status and readStatus come from primitive getters, so they need no
        // null check; the int values widen to long for bindLong.
        stmt.bindLong(4, value.getCtype());
        if (value.getNickName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNickName());
        }
        if (value.getGid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGid());
        }
        stmt.bindLong(7, value.getCreatedTime());
        if (value.getUserAvatar() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserAvatar());
        }
        stmt.bindLong(9, value.getStatus());
        stmt.bindLong(10, value.getReadStatus());
        // The nested Content has no table of its own; its fields are flattened into columns 11 to
        // 18 of the same message row.
        final Content _data = value.getData();
        if (_data != null) {
          if (_data.getLocalPath() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _data.getLocalPath());
          }
          if (_data.getText() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _data.getText());
          }
          if (_data.getProfile() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _data.getProfile());
          }
          if (_data.getAttachName() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _data.getAttachName());
          }
          if (_data.getOriginName() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _data.getOriginName());
          }
          if (_data.getTarget_gname() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _data.getTarget_gname());
          }
          if (_data.getOp_uname() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _data.getOp_uname());
          }
          // The list is stored as one string produced by the converter; if the converter returns
          // null, the column is written as NULL.
          final String _tmp = __stringArrayConverter.objectToString(_data.getTarget_unames());
          if (_tmp == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmp);
          }
        } else {
          // With no Content, all eight flattened columns become NULL; the readers treat a row
          // whose eight columns are all NULL as having no Content, so a null data field
          // round-trips as null.
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
        }
      }
    };
    // Update adapter that repeats the insert adapter's binding for positions 1 to 18 and adds
    // position 19 for the WHERE clause.
    this.__updateAdapterOfMessageBean = new EntityDeletionOrUpdateAdapter<MessageBean>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement. Rows are matched by
        // id, and SET writes id back from the same bean, so an update never changes a row's id.
        // Example: a bean with id "m1" rewrites every column of the row whose id is "m1"; if no
        // such row exists, nothing is written.
        return "UPDATE OR ABORT `message` SET `fake_id` = ?,`id` = ?,`userId` = ?,`ctype` = ?,`nickName` = ?,`gid` = ?,`createdTime` = ?,`userAvatar` = ?,`status` = ?,`readStatus` = ?,`localPath` = ?,`text` = ?,`profile` = ?,`attachName` = ?,`originName` = ?,`target_gname` = ?,`op_uname` = ?,`target_unames` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageBean value) {
        // Positions 1 to 18 are bound exactly as in the insert adapter, so the two bind methods
        // must change together.
        if (value.getFake_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFake_id());
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        stmt.bindLong(4, value.getCtype());
        if (value.getNickName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNickName());
        }
        if (value.getGid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGid());
        }
        stmt.bindLong(7, value.getCreatedTime());
        if (value.getUserAvatar() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserAvatar());
        }
        stmt.bindLong(9, value.getStatus());
        stmt.bindLong(10, value.getReadStatus());
        final Content _data = value.getData();
        if (_data != null) {
          if (_data.getLocalPath() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _data.getLocalPath());
          }
          if (_data.getText() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _data.getText());
          }
          if (_data.getProfile() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _data.getProfile());
          }
          if (_data.getAttachName() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _data.getAttachName());
          }
          if (_data.getOriginName() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _data.getOriginName());
          }
          if (_data.getTarget_gname() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _data.getTarget_gname());
          }
          if (_data.getOp_uname() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _data.getOp_uname());
          }
          final String _tmp = __stringArrayConverter.objectToString(_data.getTarget_unames());
          if (_tmp == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmp);
          }
        } else {
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
        }
        // Position 19 fills the WHERE id = ? placeholder; a null id binds NULL, and id = NULL is
        // never true in SQL, so no row is updated.
        if (value.getId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getId());
        }
      }
    };
    this.__preparedStmtOfUpdateMessageReadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The value 1 is fixed in the SQL; only the gid is bound per call.
        final String _query = "UPDATE message SET readStatus = 1 WHERE gid=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMessages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only on gid, whatever their ctype or status.
        final String _query = "DELETE FROM message WHERE gid=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row in the table is removed.
        final String _query = "delete from message";
        return _query;
      }
    };
  }

  /**
   * Every bean in the varargs array is written inside one transaction. If any insert throws,
   * setTransactionSuccessful is skipped and endTransaction rolls back all of them. An empty array
   * commits a transaction that writes nothing.
   */
  @Override
  public void insertMessage(final MessageBean... model) {
    // Room's guard against running this blocking method where it would clash with a suspending
    // Room transaction; it throws rather than continue.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageBean.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction in finally always closes the transaction, and it commits only if
      // setTransactionSuccessful ran before it.
      __db.endTransaction();
    }
  }

  /**
   * Runs the single update inside its own transaction, so a constraint failure leaves the table as
   * it was.
   */
  @Override
  public void updateMessage(final MessageBean model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, but that count is dropped here, so callers
      // cannot tell whether any row matched the id.
      __updateAdapterOfMessageBean.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows of the gid the UPDATE touched.
   */
  @Override
  public int updateMessageReadStatus(final String gid) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a new one if the shared one is in use;
    // release in the finally hands it back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageReadStatus.acquire();
    int _argIndex = 1;
    // A null gid binds NULL, and gid=NULL matches no row, so the call changes nothing and returns
    // 0.
    if (gid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, gid);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete counts every row the WHERE matched, including rows already marked
      // read. Example: a gid with 5 messages, 2 of them already read, returns 5.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction has ended, so no other caller gets it
      // while it is still in use.
      __preparedStmtOfUpdateMessageReadStatus.release(_stmt);
    }
  }

  /**
   * Deletes one gid's messages and reports nothing back.
   */
  @Override
  public void deleteMessages(final String gid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessages.acquire();
    int _argIndex = 1;
    if (gid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, gid);
    }
    __db.beginTransaction();
    try {
      // The affected-row count is discarded; a null gid matches and deletes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMessages.release(_stmt);
    }
  }

  /**
   * Empties the table in a single transaction.
   */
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
      // Released in finally, so the shared statement is returned even if the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Suspend variant: the query is bound on the caller's side and then run by Room on its own
   * executor.
   */
  @Override
  public Object getMessages(final String gid, final long createdTime,
      Continuation<? super List<MessageBean>> $completion) {
    // Loads one page of older history: rows of the gid strictly before createdTime, with ctype in
    // the five listed values, newest first, at most 20. To page backwards, pass the smallest
    // createdTime of the previous page; for example, a page ending at 1000 next yields rows at 999
    // and below. Rows whose createdTime equals the bound are excluded by the strict comparison.
    final String _sql = "SELECT * FROM message WHERE gid =? AND createdTime <? AND ctype in(1,9,10000,10001,10002) ORDER BY createdTime DESC LIMIT 20";
    // Takes a pooled query object sized for two arguments; it must be released exactly once, which
    // the callable's finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (gid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, createdTime);
    // CoroutinesRoom.execute runs the callable on Room's executor and suspends until it finishes;
    // false means no transaction wraps the read. The query is bound before this call and released
    // inside the callable, so it stays valid until the read has run.
    return CoroutinesRoom.execute(__db, false, new Callable<List<MessageBean>>() {
      @Override
      public List<MessageBean> call() throws Exception {
        // The false argument skips copying the cursor into memory, and null passes no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query; getColumnIndexOrThrow throws if
          // a column is missing, which would mean the table and this mapping have drifted apart.
          final int _cursorIndexOfFakeId = CursorUtil.getColumnIndexOrThrow(_cursor, "fake_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfCtype = CursorUtil.getColumnIndexOrThrow(_cursor, "ctype");
          final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
          final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(_cursor, "gid");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
          final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "userAvatar");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfReadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "readStatus");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "profile");
          final int _cursorIndexOfAttachName = CursorUtil.getColumnIndexOrThrow(_cursor, "attachName");
          final int _cursorIndexOfOriginName = CursorUtil.getColumnIndexOrThrow(_cursor, "originName");
          final int _cursorIndexOfTargetGname = CursorUtil.getColumnIndexOrThrow(_cursor, "target_gname");
          final int _cursorIndexOfOpUname = CursorUtil.getColumnIndexOrThrow(_cursor, "op_uname");
          final int _cursorIndexOfTargetUnames = CursorUtil.getColumnIndexOrThrow(_cursor, "target_unames");
          // The cursor's row count presizes the list; here it is at most 20 because of LIMIT.
          final List<MessageBean> _result = new ArrayList<MessageBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MessageBean _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final int _tmpCtype;
            // On Android cursors getInt and getLong return 0 for a NULL column, so these primitive
            // fields read as 0 rather than failing.
            _tmpCtype = _cursor.getInt(_cursorIndexOfCtype);
            final String _tmpNickName;
            _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
            final String _tmpGid;
            _tmpGid = _cursor.getString(_cursorIndexOfGid);
            final long _tmpCreatedTime;
            _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
            final String _tmpUserAvatar;
            _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpReadStatus;
            _tmpReadStatus = _cursor.getInt(_cursorIndexOfReadStatus);
            final Content _tmpData;
            // A Content is built only if at least one of its eight columns is non-NULL; otherwise
            // data stays null. So a bean saved with a Content whose fields are all null, and whose
            // list the converter turns into null, comes back with null data rather than an empty
            // Content.
            if (_cursor.isNull(_cursorIndexOfLocalPath) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfProfile) && _cursor.isNull(_cursorIndexOfAttachName) && _cursor.isNull(_cursorIndexOfOriginName) && _cursor.isNull(_cursorIndexOfTargetGname) && _cursor.isNull(_cursorIndexOfOpUname) && _cursor.isNull(_cursorIndexOfTargetUnames)) {
              _tmpData = null;
            } else {
              final String _tmpText;
              _tmpText = _cursor.getString(_cursorIndexOfText);
              final String _tmpProfile;
              _tmpProfile = _cursor.getString(_cursorIndexOfProfile);
              final String _tmpAttachName;
              _tmpAttachName = _cursor.getString(_cursorIndexOfAttachName);
              final String _tmpOriginName;
              _tmpOriginName = _cursor.getString(_cursorIndexOfOriginName);
              final String _tmpTarget_gname;
              _tmpTarget_gname = _cursor.getString(_cursorIndexOfTargetGname);
              final String _tmpOp_uname;
              _tmpOp_uname = _cursor.getString(_cursorIndexOfOpUname);
              final List<String> _tmpTarget_unames;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfTargetUnames);
              // The stored string goes back through the same converter used when binding; the
              // converter decides what a NULL column becomes.
              _tmpTarget_unames = __stringArrayConverter.stringToObject(_tmp);
              // Argument order must match Content's constructor; localPath is not one of its
              // parameters and is set right after.
              _tmpData = new Content(_tmpText,_tmpProfile,_tmpAttachName,_tmpOriginName,_tmpTarget_gname,_tmpOp_uname,_tmpTarget_unames);
              _tmpData.setLocalPath(_cursor.getString(_cursorIndexOfLocalPath));
            }
            // fake_id and data are not constructor parameters of MessageBean, so they are set on
            // the new object afterwards.
            _item = new MessageBean(_tmpId,_tmpUserId,_tmpCtype,_tmpNickName,_tmpGid,_tmpCreatedTime,_tmpUserAvatar,_tmpStatus,_tmpReadStatus);
            final String _tmpFake_id;
            _tmpFake_id = _cursor.getString(_cursorIndexOfFakeId);
            _item.setFake_id(_tmpFake_id);
            _item.setData(_tmpData);
            _result.add(_item);
          }
          // Returns an empty list, never null, when no row matches.
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query on every exit path, including a
          // failure while mapping, returns both resources.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Blocking read on the caller's thread; its row mapping is the same as in the other three
   * readers, and a change to one must be made in all four.
   */
  @Override
  public List<MessageBean> getMessagesAs(final String gid, final long createdTime) {
    // Reads forward from a point: the next 20 rows of the gid strictly after createdTime, oldest
    // first. There is no ctype filter, so it can return rows the suspend getMessages skips.
    final String _sql = "SELECT * FROM message WHERE gid =? AND createdTime >? ORDER BY createdTime LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (gid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, createdTime);
    // The guard runs after binding but before the database is touched.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFakeId = CursorUtil.getColumnIndexOrThrow(_cursor, "fake_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCtype = CursorUtil.getColumnIndexOrThrow(_cursor, "ctype");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(_cursor, "gid");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "userAvatar");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfReadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "readStatus");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "profile");
      final int _cursorIndexOfAttachName = CursorUtil.getColumnIndexOrThrow(_cursor, "attachName");
      final int _cursorIndexOfOriginName = CursorUtil.getColumnIndexOrThrow(_cursor, "originName");
      final int _cursorIndexOfTargetGname = CursorUtil.getColumnIndexOrThrow(_cursor, "target_gname");
      final int _cursorIndexOfOpUname = CursorUtil.getColumnIndexOrThrow(_cursor, "op_uname");
      final int _cursorIndexOfTargetUnames = CursorUtil.getColumnIndexOrThrow(_cursor, "target_unames");
      // Presized from the cursor, capped at 20 by the LIMIT.
      final List<MessageBean> _result = new ArrayList<MessageBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageBean _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final int _tmpCtype;
        _tmpCtype = _cursor.getInt(_cursorIndexOfCtype);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        final String _tmpGid;
        _tmpGid = _cursor.getString(_cursorIndexOfGid);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        final String _tmpUserAvatar;
        _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpReadStatus;
        _tmpReadStatus = _cursor.getInt(_cursorIndexOfReadStatus);
        final Content _tmpData;
        // Same rule as the other readers: data is null only when all eight Content columns are
        // NULL.
        if (_cursor.isNull(_cursorIndexOfLocalPath) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfProfile) && _cursor.isNull(_cursorIndexOfAttachName) && _cursor.isNull(_cursorIndexOfOriginName) && _cursor.isNull(_cursorIndexOfTargetGname) && _cursor.isNull(_cursorIndexOfOpUname) && _cursor.isNull(_cursorIndexOfTargetUnames)) {
          _tmpData = null;
        } else {
          final String _tmpText;
          _tmpText = _cursor.getString(_cursorIndexOfText);
          final String _tmpProfile;
          _tmpProfile = _cursor.getString(_cursorIndexOfProfile);
          final String _tmpAttachName;
          _tmpAttachName = _cursor.getString(_cursorIndexOfAttachName);
          final String _tmpOriginName;
          _tmpOriginName = _cursor.getString(_cursorIndexOfOriginName);
          final String _tmpTarget_gname;
          _tmpTarget_gname = _cursor.getString(_cursorIndexOfTargetGname);
          final String _tmpOp_uname;
          _tmpOp_uname = _cursor.getString(_cursorIndexOfOpUname);
          final List<String> _tmpTarget_unames;
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfTargetUnames);
          _tmpTarget_unames = __stringArrayConverter.stringToObject(_tmp);
          _tmpData = new Content(_tmpText,_tmpProfile,_tmpAttachName,_tmpOriginName,_tmpTarget_gname,_tmpOp_uname,_tmpTarget_unames);
          _tmpData.setLocalPath(_cursor.getString(_cursorIndexOfLocalPath));
        }
        _item = new MessageBean(_tmpId,_tmpUserId,_tmpCtype,_tmpNickName,_tmpGid,_tmpCreatedTime,_tmpUserAvatar,_tmpStatus,_tmpReadStatus);
        final String _tmpFake_id;
        _tmpFake_id = _cursor.getString(_cursorIndexOfFakeId);
        _item.setFake_id(_tmpFake_id);
        _item.setData(_tmpData);
        _result.add(_item);
      }
      // Empty list when nothing lies after createdTime.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Source of a paged list of one gid's full history, kept current as the table changes.
   */
  @Override
  public DataSource.Factory<Integer, MessageBean> getMessages(final String gid) {
    // Ascending createdTime with no LIMIT of its own; LimitOffsetDataSource wraps this query in
    // LIMIT and OFFSET for each page and also runs a count over it.
    final String _sql = "SELECT * FROM message WHERE gid =? ORDER BY createdTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (gid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gid);
    }
    // Each create() builds a fresh data source over the same bound query object; the paging
    // library calls create() again after the previous source is invalidated.
    return new DataSource.Factory<Integer, MessageBean>() {
      @Override
      public LimitOffsetDataSource<MessageBean> create() {
        // Naming the message table makes the source watch it, so any Room write to that table
        // invalidates the source and causes a reload; false means the count and page reads are not
        // wrapped in a transaction.
        return new LimitOffsetDataSource<MessageBean>(__db, _statement, false, "message") {
          @Override
          protected List<MessageBean> convertRows(Cursor cursor) {
            final int _cursorIndexOfFakeId = CursorUtil.getColumnIndexOrThrow(cursor, "fake_id");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            final int _cursorIndexOfCtype = CursorUtil.getColumnIndexOrThrow(cursor, "ctype");
            final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(cursor, "nickName");
            final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(cursor, "gid");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(cursor, "createdTime");
            final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(cursor, "userAvatar");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfReadStatus = CursorUtil.getColumnIndexOrThrow(cursor, "readStatus");
            final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(cursor, "text");
            final int _cursorIndexOfProfile = CursorUtil.getColumnIndexOrThrow(cursor, "profile");
            final int _cursorIndexOfAttachName = CursorUtil.getColumnIndexOrThrow(cursor, "attachName");
            final int _cursorIndexOfOriginName = CursorUtil.getColumnIndexOrThrow(cursor, "originName");
            final int _cursorIndexOfTargetGname = CursorUtil.getColumnIndexOrThrow(cursor, "target_gname");
            final int _cursorIndexOfOpUname = CursorUtil.getColumnIndexOrThrow(cursor, "op_uname");
            final int _cursorIndexOfTargetUnames = CursorUtil.getColumnIndexOrThrow(cursor, "target_unames");
            // Presized to the page's row count.
            final List<MessageBean> _result = new ArrayList<MessageBean>(cursor.getCount());
            while(cursor.moveToNext()) {
              final MessageBean _item;
              final String _tmpId;
              _tmpId = cursor.getString(_cursorIndexOfId);
              final String _tmpUserId;
              _tmpUserId = cursor.getString(_cursorIndexOfUserId);
              final int _tmpCtype;
              _tmpCtype = cursor.getInt(_cursorIndexOfCtype);
              final String _tmpNickName;
              _tmpNickName = cursor.getString(_cursorIndexOfNickName);
              final String _tmpGid;
              _tmpGid = cursor.getString(_cursorIndexOfGid);
              final long _tmpCreatedTime;
              _tmpCreatedTime = cursor.getLong(_cursorIndexOfCreatedTime);
              final String _tmpUserAvatar;
              _tmpUserAvatar = cursor.getString(_cursorIndexOfUserAvatar);
              final int _tmpStatus;
              _tmpStatus = cursor.getInt(_cursorIndexOfStatus);
              final int _tmpReadStatus;
              _tmpReadStatus = cursor.getInt(_cursorIndexOfReadStatus);
              final Content _tmpData;
              // A row with all eight Content columns NULL gets null data, as in every reader.
              if (cursor.isNull(_cursorIndexOfLocalPath) && cursor.isNull(_cursorIndexOfText) && cursor.isNull(_cursorIndexOfProfile) && cursor.isNull(_cursorIndexOfAttachName) && cursor.isNull(_cursorIndexOfOriginName) && cursor.isNull(_cursorIndexOfTargetGname) && cursor.isNull(_cursorIndexOfOpUname) && cursor.isNull(_cursorIndexOfTargetUnames)) {
                _tmpData = null;
              } else {
                final String _tmpText;
                _tmpText = cursor.getString(_cursorIndexOfText);
                final String _tmpProfile;
                _tmpProfile = cursor.getString(_cursorIndexOfProfile);
                final String _tmpAttachName;
                _tmpAttachName = cursor.getString(_cursorIndexOfAttachName);
                final String _tmpOriginName;
                _tmpOriginName = cursor.getString(_cursorIndexOfOriginName);
                final String _tmpTarget_gname;
                _tmpTarget_gname = cursor.getString(_cursorIndexOfTargetGname);
                final String _tmpOp_uname;
                _tmpOp_uname = cursor.getString(_cursorIndexOfOpUname);
                final List<String> _tmpTarget_unames;
                final String _tmp;
                _tmp = cursor.getString(_cursorIndexOfTargetUnames);
                _tmpTarget_unames = __stringArrayConverter.stringToObject(_tmp);
                _tmpData = new Content(_tmpText,_tmpProfile,_tmpAttachName,_tmpOriginName,_tmpTarget_gname,_tmpOp_uname,_tmpTarget_unames);
                _tmpData.setLocalPath(cursor.getString(_cursorIndexOfLocalPath));
              }
              _item = new MessageBean(_tmpId,_tmpUserId,_tmpCtype,_tmpNickName,_tmpGid,_tmpCreatedTime,_tmpUserAvatar,_tmpStatus,_tmpReadStatus);
              final String _tmpFake_id;
              _tmpFake_id = cursor.getString(_cursorIndexOfFakeId);
              _item.setFake_id(_tmpFake_id);
              _item.setData(_tmpData);
              _result.add(_item);
            }
            // One list per page, in the cursor's ascending createdTime order.
            return _result;
          }
        };
      }
    };
  }

  /**
   * Returns the bean whose fake_id matches, or null when none does.
   */
  @Override
  public MessageBean getMessageByFakeId(final String message_id) {
    // No ORDER BY, so if several rows share a fake_id, which one comes first is not fixed by this
    // query.
    final String _sql = "SELECT * FROM message WHERE fake_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null message_id binds NULL, fake_id=NULL matches nothing, and the method returns null.
    if (message_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, message_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFakeId = CursorUtil.getColumnIndexOrThrow(_cursor, "fake_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCtype = CursorUtil.getColumnIndexOrThrow(_cursor, "ctype");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(_cursor, "gid");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "userAvatar");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfReadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "readStatus");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "profile");
      final int _cursorIndexOfAttachName = CursorUtil.getColumnIndexOrThrow(_cursor, "attachName");
      final int _cursorIndexOfOriginName = CursorUtil.getColumnIndexOrThrow(_cursor, "originName");
      final int _cursorIndexOfTargetGname = CursorUtil.getColumnIndexOrThrow(_cursor, "target_gname");
      final int _cursorIndexOfOpUname = CursorUtil.getColumnIndexOrThrow(_cursor, "op_uname");
      final int _cursorIndexOfTargetUnames = CursorUtil.getColumnIndexOrThrow(_cursor, "target_unames");
      final MessageBean _result;
      // Only the first row is mapped; any further matches are ignored.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final int _tmpCtype;
        _tmpCtype = _cursor.getInt(_cursorIndexOfCtype);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        final String _tmpGid;
        _tmpGid = _cursor.getString(_cursorIndexOfGid);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        final String _tmpUserAvatar;
        _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpReadStatus;
        _tmpReadStatus = _cursor.getInt(_cursorIndexOfReadStatus);
        final Content _tmpData;
        if (_cursor.isNull(_cursorIndexOfLocalPath) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfProfile) && _cursor.isNull(_cursorIndexOfAttachName) && _cursor.isNull(_cursorIndexOfOriginName) && _cursor.isNull(_cursorIndexOfTargetGname) && _cursor.isNull(_cursorIndexOfOpUname) && _cursor.isNull(_cursorIndexOfTargetUnames)) {
          _tmpData = null;
        } else {
          final String _tmpText;
          _tmpText = _cursor.getString(_cursorIndexOfText);
          final String _tmpProfile;
          _tmpProfile = _cursor.getString(_cursorIndexOfProfile);
          final String _tmpAttachName;
          _tmpAttachName = _cursor.getString(_cursorIndexOfAttachName);
          final String _tmpOriginName;
          _tmpOriginName = _cursor.getString(_cursorIndexOfOriginName);
          final String _tmpTarget_gname;
          _tmpTarget_gname = _cursor.getString(_cursorIndexOfTargetGname);
          final String _tmpOp_uname;
          _tmpOp_uname = _cursor.getString(_cursorIndexOfOpUname);
          final List<String> _tmpTarget_unames;
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfTargetUnames);
          _tmpTarget_unames = __stringArrayConverter.stringToObject(_tmp);
          _tmpData = new Content(_tmpText,_tmpProfile,_tmpAttachName,_tmpOriginName,_tmpTarget_gname,_tmpOp_uname,_tmpTarget_unames);
          _tmpData.setLocalPath(_cursor.getString(_cursorIndexOfLocalPath));
        }
        _result = new MessageBean(_tmpId,_tmpUserId,_tmpCtype,_tmpNickName,_tmpGid,_tmpCreatedTime,_tmpUserAvatar,_tmpStatus,_tmpReadStatus);
        final String _tmpFake_id;
        _tmpFake_id = _cursor.getString(_cursorIndexOfFakeId);
        _result.setFake_id(_tmpFake_id);
        _result.setData(_tmpData);
      } else {
        // No match yields null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the rows stored for one gid.
   */
  @Override
  public int getCount(final String gid) {
    // count(*) has no ctype filter, so it can be larger than the number of rows the suspend
    // getMessages would ever page through.
    final String _sql = "select count(*) from message WHERE gid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (gid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate without GROUP BY always returns exactly one row, so the else branch is only a
      // fallback; getInt(0) reads the single count column. A null gid matches nothing and counts
      // 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Cursor and pooled query are released even if reading the count throws.
      _cursor.close();
      _statement.release();
    }
  }
}
