package com.app.conversation.database;

import android.database.Cursor;
import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.paging.DataSource.Factory;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.app.conversation.bean.Content;
import com.app.conversation.bean.GroupBean;
import com.app.conversation.bean.GroupWithLastMsg;
import com.app.conversation.bean.MessageBean;
import java.lang.Exception;
import java.lang.Integer;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.StringBuilder;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class GroupDao_Impl implements GroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GroupBean> __insertionAdapterOfGroupBean;

  private final EntityDeletionOrUpdateAdapter<GroupBean> __deletionAdapterOfGroupBean;

  private final EntityDeletionOrUpdateAdapter<GroupBean> __updateAdapterOfGroupBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeletePrivateGroup;

  private final SharedSQLiteStatement __preparedStmtOfDeleteGroup;

  private final StringArrayConverter __stringArrayConverter = new StringArrayConverter();

  public GroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupBean = new EntityInsertionAdapter<GroupBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `groups` (`gid`,`gname`,`gtype`,`createTime`,`avatar`,`lasMsgTime`,`linkName`,`linkId`,`alevel`,`dnd`,`hide`,`unReadNum`,`uid`,`info`,`dtype`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupBean value) {
        if (value.getGid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGid());
        }
        if (value.getGname() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGname());
        }
        stmt.bindLong(3, value.getGtype());
        stmt.bindLong(4, value.getCreateTime());
        if (value.getAvatar() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAvatar());
        }
        stmt.bindLong(6, value.getLasMsgTime());
        if (value.getLinkName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLinkName());
        }
        if (value.getLinkId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLinkId());
        }
        stmt.bindLong(9, value.getAlevel());
        stmt.bindLong(10, value.getDnd());
        stmt.bindLong(11, value.getHide());
        stmt.bindLong(12, value.getUnReadNum());
        if (value.getUid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getUid());
        }
        if (value.getInfo() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getInfo());
        }
        if (value.getDtype() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDtype());
        }
      }
    };
    this.__deletionAdapterOfGroupBean = new EntityDeletionOrUpdateAdapter<GroupBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `groups` WHERE `gid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupBean value) {
        if (value.getGid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGid());
        }
      }
    };
    this.__updateAdapterOfGroupBean = new EntityDeletionOrUpdateAdapter<GroupBean>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `groups` SET `gid` = ?,`gname` = ?,`gtype` = ?,`createTime` = ?,`avatar` = ?,`lasMsgTime` = ?,`linkName` = ?,`linkId` = ?,`alevel` = ?,`dnd` = ?,`hide` = ?,`unReadNum` = ?,`uid` = ?,`info` = ?,`dtype` = ? WHERE `gid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupBean value) {
        if (value.getGid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGid());
        }
        if (value.getGname() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGname());
        }
        stmt.bindLong(3, value.getGtype());
        stmt.bindLong(4, value.getCreateTime());
        if (value.getAvatar() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAvatar());
        }
        stmt.bindLong(6, value.getLasMsgTime());
        if (value.getLinkName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLinkName());
        }
        if (value.getLinkId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLinkId());
        }
        stmt.bindLong(9, value.getAlevel());
        stmt.bindLong(10, value.getDnd());
        stmt.bindLong(11, value.getHide());
        stmt.bindLong(12, value.getUnReadNum());
        if (value.getUid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getUid());
        }
        if (value.getInfo() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getInfo());
        }
        if (value.getDtype() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDtype());
        }
        if (value.getGid() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getGid());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM groups";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePrivateGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM groups WHERE (uid = ? AND linkId = ?) OR (uid = ? AND linkId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM groups WHERE gid = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertGroup(final GroupBean[] groupBean,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfGroupBean.insert(groupBean);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteGroup(final GroupBean groupBean,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfGroupBean.handle(groupBean);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateGroup(final GroupBean groupBean,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfGroupBean.handle(groupBean);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public void deletePrivateGroup(final String uid1, final String uid2) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePrivateGroup.acquire();
    int _argIndex = 1;
    if (uid1 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid1);
    }
    _argIndex = 2;
    if (uid2 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid2);
    }
    _argIndex = 3;
    if (uid2 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid2);
    }
    _argIndex = 4;
    if (uid1 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid1);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePrivateGroup.release(_stmt);
    }
  }

  @Override
  public Object deleteGroup(final String gid, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGroup.acquire();
        int _argIndex = 1;
        if (gid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, gid);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteGroup.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public DataSource.Factory<Integer, GroupWithLastMsg> getGroupWithLastMsg() {
    final String _sql = "SELECT gid, gname, gtype, createTime, avatar, lasMsgTime, linkName, linkId, alevel, dnd, hide, uid, info, dtype, (SELECT COUNT(*) FROM message WHERE message.gid = groups.gid AND message.readStatus = 0) AS unReadNum FROM groups WHERE hide = 0 ORDER BY MAX(lasMsgTime, IFNULL((SELECT MAX(createdTime) FROM message WHERE message.gid = groups.gid AND message.ctype >= 10000), 0)) DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, GroupWithLastMsg>() {
      @Override
      public LimitOffsetDataSource<GroupWithLastMsg> create() {
        return new LimitOffsetDataSource<GroupWithLastMsg>(__db, _statement, true , "message", "groups") {
          @Override
          protected List<GroupWithLastMsg> convertRows(Cursor cursor) {
            final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(cursor, "gid");
            final int _cursorIndexOfGname = CursorUtil.getColumnIndexOrThrow(cursor, "gname");
            final int _cursorIndexOfGtype = CursorUtil.getColumnIndexOrThrow(cursor, "gtype");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
            final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(cursor, "avatar");
            final int _cursorIndexOfLasMsgTime = CursorUtil.getColumnIndexOrThrow(cursor, "lasMsgTime");
            final int _cursorIndexOfLinkName = CursorUtil.getColumnIndexOrThrow(cursor, "linkName");
            final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(cursor, "linkId");
            final int _cursorIndexOfAlevel = CursorUtil.getColumnIndexOrThrow(cursor, "alevel");
            final int _cursorIndexOfDnd = CursorUtil.getColumnIndexOrThrow(cursor, "dnd");
            final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(cursor, "hide");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
            final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(cursor, "info");
            final int _cursorIndexOfDtype = CursorUtil.getColumnIndexOrThrow(cursor, "dtype");
            final int _cursorIndexOfUnReadNum = CursorUtil.getColumnIndexOrThrow(cursor, "unReadNum");
            final HashMap<String, ArrayList<MessageBean>> _collectionMessageBeans = new HashMap<String, ArrayList<MessageBean>>();
            while (cursor.moveToNext()) {
              final String _tmpKey = cursor.getString(_cursorIndexOfGid);
              ArrayList<MessageBean> _tmpMessageBeansCollection = _collectionMessageBeans.get(_tmpKey);
              if (_tmpMessageBeansCollection == null) {
                _tmpMessageBeansCollection = new ArrayList<MessageBean>();
                _collectionMessageBeans.put(_tmpKey, _tmpMessageBeansCollection);
              }
            }
            cursor.moveToPosition(-1);
            __fetchRelationshipmessageAscomAppConversationBeanMessageBean(_collectionMessageBeans);
            final List<GroupWithLastMsg> _res = new ArrayList<GroupWithLastMsg>(cursor.getCount());
            while(cursor.moveToNext()) {
              final GroupWithLastMsg _item;
              final GroupBean _tmpGroupBean;
              if (! (cursor.isNull(_cursorIndexOfGid) && cursor.isNull(_cursorIndexOfGname) && cursor.isNull(_cursorIndexOfGtype) && cursor.isNull(_cursorIndexOfCreateTime) && cursor.isNull(_cursorIndexOfAvatar) && cursor.isNull(_cursorIndexOfLasMsgTime) && cursor.isNull(_cursorIndexOfLinkName) && cursor.isNull(_cursorIndexOfLinkId) && cursor.isNull(_cursorIndexOfAlevel) && cursor.isNull(_cursorIndexOfDnd) && cursor.isNull(_cursorIndexOfHide) && cursor.isNull(_cursorIndexOfUid) && cursor.isNull(_cursorIndexOfInfo) && cursor.isNull(_cursorIndexOfDtype) && cursor.isNull(_cursorIndexOfUnReadNum))) {
                final String _tmpGid;
                _tmpGid = cursor.getString(_cursorIndexOfGid);
                final String _tmpGname;
                _tmpGname = cursor.getString(_cursorIndexOfGname);
                final int _tmpGtype;
                _tmpGtype = cursor.getInt(_cursorIndexOfGtype);
                final long _tmpCreateTime;
                _tmpCreateTime = cursor.getLong(_cursorIndexOfCreateTime);
                final String _tmpAvatar;
                _tmpAvatar = cursor.getString(_cursorIndexOfAvatar);
                final long _tmpLasMsgTime;
                _tmpLasMsgTime = cursor.getLong(_cursorIndexOfLasMsgTime);
                final String _tmpLinkName;
                _tmpLinkName = cursor.getString(_cursorIndexOfLinkName);
                final String _tmpLinkId;
                _tmpLinkId = cursor.getString(_cursorIndexOfLinkId);
                _tmpGroupBean = new GroupBean(_tmpGid,_tmpGname,_tmpGtype,_tmpCreateTime,_tmpAvatar,_tmpLasMsgTime,_tmpLinkName,_tmpLinkId);
                final int _tmpAlevel;
                _tmpAlevel = cursor.getInt(_cursorIndexOfAlevel);
                _tmpGroupBean.setAlevel(_tmpAlevel);
                final int _tmpDnd;
                _tmpDnd = cursor.getInt(_cursorIndexOfDnd);
                _tmpGroupBean.setDnd(_tmpDnd);
                final int _tmpHide;
                _tmpHide = cursor.getInt(_cursorIndexOfHide);
                _tmpGroupBean.setHide(_tmpHide);
                final String _tmpUid;
                _tmpUid = cursor.getString(_cursorIndexOfUid);
                _tmpGroupBean.setUid(_tmpUid);
                final String _tmpInfo;
                _tmpInfo = cursor.getString(_cursorIndexOfInfo);
                _tmpGroupBean.setInfo(_tmpInfo);
                final String _tmpDtype;
                _tmpDtype = cursor.getString(_cursorIndexOfDtype);
                _tmpGroupBean.setDtype(_tmpDtype);
                final int _tmpUnReadNum;
                _tmpUnReadNum = cursor.getInt(_cursorIndexOfUnReadNum);
                _tmpGroupBean.setUnReadNum(_tmpUnReadNum);
              }  else  {
                _tmpGroupBean = null;
              }
              ArrayList<MessageBean> _tmpMessageBeansCollection_1 = null;
              final String _tmpKey_1 = cursor.getString(_cursorIndexOfGid);
              _tmpMessageBeansCollection_1 = _collectionMessageBeans.get(_tmpKey_1);
              if (_tmpMessageBeansCollection_1 == null) {
                _tmpMessageBeansCollection_1 = new ArrayList<MessageBean>();
              }
              _item = new GroupWithLastMsg(_tmpGroupBean,_tmpMessageBeansCollection_1);
              _res.add(_item);
            }
            return _res;
          }
        };
      }
    };
  }

  @Override
  public GroupBean getGroup(final String gid) {
    final String _sql = "SELECT * FROM groups WHERE gid = ?";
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
      final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(_cursor, "gid");
      final int _cursorIndexOfGname = CursorUtil.getColumnIndexOrThrow(_cursor, "gname");
      final int _cursorIndexOfGtype = CursorUtil.getColumnIndexOrThrow(_cursor, "gtype");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfLasMsgTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lasMsgTime");
      final int _cursorIndexOfLinkName = CursorUtil.getColumnIndexOrThrow(_cursor, "linkName");
      final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "linkId");
      final int _cursorIndexOfAlevel = CursorUtil.getColumnIndexOrThrow(_cursor, "alevel");
      final int _cursorIndexOfDnd = CursorUtil.getColumnIndexOrThrow(_cursor, "dnd");
      final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
      final int _cursorIndexOfUnReadNum = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadNum");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfDtype = CursorUtil.getColumnIndexOrThrow(_cursor, "dtype");
      final GroupBean _result;
      if(_cursor.moveToFirst()) {
        final String _tmpGid;
        _tmpGid = _cursor.getString(_cursorIndexOfGid);
        final String _tmpGname;
        _tmpGname = _cursor.getString(_cursorIndexOfGname);
        final int _tmpGtype;
        _tmpGtype = _cursor.getInt(_cursorIndexOfGtype);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        final long _tmpLasMsgTime;
        _tmpLasMsgTime = _cursor.getLong(_cursorIndexOfLasMsgTime);
        final String _tmpLinkName;
        _tmpLinkName = _cursor.getString(_cursorIndexOfLinkName);
        final String _tmpLinkId;
        _tmpLinkId = _cursor.getString(_cursorIndexOfLinkId);
        _result = new GroupBean(_tmpGid,_tmpGname,_tmpGtype,_tmpCreateTime,_tmpAvatar,_tmpLasMsgTime,_tmpLinkName,_tmpLinkId);
        final int _tmpAlevel;
        _tmpAlevel = _cursor.getInt(_cursorIndexOfAlevel);
        _result.setAlevel(_tmpAlevel);
        final int _tmpDnd;
        _tmpDnd = _cursor.getInt(_cursorIndexOfDnd);
        _result.setDnd(_tmpDnd);
        final int _tmpHide;
        _tmpHide = _cursor.getInt(_cursorIndexOfHide);
        _result.setHide(_tmpHide);
        final int _tmpUnReadNum;
        _tmpUnReadNum = _cursor.getInt(_cursorIndexOfUnReadNum);
        _result.setUnReadNum(_tmpUnReadNum);
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpInfo;
        _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        _result.setInfo(_tmpInfo);
        final String _tmpDtype;
        _tmpDtype = _cursor.getString(_cursorIndexOfDtype);
        _result.setDtype(_tmpDtype);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object getGroupUnReadCount(final String gid,
      final Continuation<? super Integer> continuation) {
    final String _sql = "SELECT COUNT(*) FROM message WHERE gid = ? AND readStatus = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (gid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gid);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<Integer> getUnReadCount() {
    final String _sql = "SELECT COUNT(*) FROM message WHERE readStatus = 0 AND gid IN (SELECT gid FROM groups WHERE hide = 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"message","groups"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getGroupList(final Continuation<? super List<GroupBean>> continuation) {
    final String _sql = "SELECT * FROM groups";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<GroupBean>>() {
      @Override
      public List<GroupBean> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(_cursor, "gid");
          final int _cursorIndexOfGname = CursorUtil.getColumnIndexOrThrow(_cursor, "gname");
          final int _cursorIndexOfGtype = CursorUtil.getColumnIndexOrThrow(_cursor, "gtype");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfLasMsgTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lasMsgTime");
          final int _cursorIndexOfLinkName = CursorUtil.getColumnIndexOrThrow(_cursor, "linkName");
          final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "linkId");
          final int _cursorIndexOfAlevel = CursorUtil.getColumnIndexOrThrow(_cursor, "alevel");
          final int _cursorIndexOfDnd = CursorUtil.getColumnIndexOrThrow(_cursor, "dnd");
          final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
          final int _cursorIndexOfUnReadNum = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadNum");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
          final int _cursorIndexOfDtype = CursorUtil.getColumnIndexOrThrow(_cursor, "dtype");
          final List<GroupBean> _result = new ArrayList<GroupBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GroupBean _item;
            final String _tmpGid;
            _tmpGid = _cursor.getString(_cursorIndexOfGid);
            final String _tmpGname;
            _tmpGname = _cursor.getString(_cursorIndexOfGname);
            final int _tmpGtype;
            _tmpGtype = _cursor.getInt(_cursorIndexOfGtype);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final String _tmpAvatar;
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            final long _tmpLasMsgTime;
            _tmpLasMsgTime = _cursor.getLong(_cursorIndexOfLasMsgTime);
            final String _tmpLinkName;
            _tmpLinkName = _cursor.getString(_cursorIndexOfLinkName);
            final String _tmpLinkId;
            _tmpLinkId = _cursor.getString(_cursorIndexOfLinkId);
            _item = new GroupBean(_tmpGid,_tmpGname,_tmpGtype,_tmpCreateTime,_tmpAvatar,_tmpLasMsgTime,_tmpLinkName,_tmpLinkId);
            final int _tmpAlevel;
            _tmpAlevel = _cursor.getInt(_cursorIndexOfAlevel);
            _item.setAlevel(_tmpAlevel);
            final int _tmpDnd;
            _tmpDnd = _cursor.getInt(_cursorIndexOfDnd);
            _item.setDnd(_tmpDnd);
            final int _tmpHide;
            _tmpHide = _cursor.getInt(_cursorIndexOfHide);
            _item.setHide(_tmpHide);
            final int _tmpUnReadNum;
            _tmpUnReadNum = _cursor.getInt(_cursorIndexOfUnReadNum);
            _item.setUnReadNum(_tmpUnReadNum);
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final String _tmpInfo;
            _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
            _item.setInfo(_tmpInfo);
            final String _tmpDtype;
            _tmpDtype = _cursor.getString(_cursorIndexOfDtype);
            _item.setDtype(_tmpDtype);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public GroupBean getPrivateGroup(final String uid1, final String uid2) {
    final String _sql = "SELECT * FROM groups WHERE (uid = ? AND linkId = ?) OR (uid = ? AND linkId = ?) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (uid1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid1);
    }
    _argIndex = 2;
    if (uid2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid2);
    }
    _argIndex = 3;
    if (uid2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid2);
    }
    _argIndex = 4;
    if (uid1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid1);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(_cursor, "gid");
      final int _cursorIndexOfGname = CursorUtil.getColumnIndexOrThrow(_cursor, "gname");
      final int _cursorIndexOfGtype = CursorUtil.getColumnIndexOrThrow(_cursor, "gtype");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfLasMsgTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lasMsgTime");
      final int _cursorIndexOfLinkName = CursorUtil.getColumnIndexOrThrow(_cursor, "linkName");
      final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "linkId");
      final int _cursorIndexOfAlevel = CursorUtil.getColumnIndexOrThrow(_cursor, "alevel");
      final int _cursorIndexOfDnd = CursorUtil.getColumnIndexOrThrow(_cursor, "dnd");
      final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
      final int _cursorIndexOfUnReadNum = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadNum");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfDtype = CursorUtil.getColumnIndexOrThrow(_cursor, "dtype");
      final GroupBean _result;
      if(_cursor.moveToFirst()) {
        final String _tmpGid;
        _tmpGid = _cursor.getString(_cursorIndexOfGid);
        final String _tmpGname;
        _tmpGname = _cursor.getString(_cursorIndexOfGname);
        final int _tmpGtype;
        _tmpGtype = _cursor.getInt(_cursorIndexOfGtype);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        final long _tmpLasMsgTime;
        _tmpLasMsgTime = _cursor.getLong(_cursorIndexOfLasMsgTime);
        final String _tmpLinkName;
        _tmpLinkName = _cursor.getString(_cursorIndexOfLinkName);
        final String _tmpLinkId;
        _tmpLinkId = _cursor.getString(_cursorIndexOfLinkId);
        _result = new GroupBean(_tmpGid,_tmpGname,_tmpGtype,_tmpCreateTime,_tmpAvatar,_tmpLasMsgTime,_tmpLinkName,_tmpLinkId);
        final int _tmpAlevel;
        _tmpAlevel = _cursor.getInt(_cursorIndexOfAlevel);
        _result.setAlevel(_tmpAlevel);
        final int _tmpDnd;
        _tmpDnd = _cursor.getInt(_cursorIndexOfDnd);
        _result.setDnd(_tmpDnd);
        final int _tmpHide;
        _tmpHide = _cursor.getInt(_cursorIndexOfHide);
        _result.setHide(_tmpHide);
        final int _tmpUnReadNum;
        _tmpUnReadNum = _cursor.getInt(_cursorIndexOfUnReadNum);
        _result.setUnReadNum(_tmpUnReadNum);
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpInfo;
        _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        _result.setInfo(_tmpInfo);
        final String _tmpDtype;
        _tmpDtype = _cursor.getString(_cursorIndexOfDtype);
        _result.setDtype(_tmpDtype);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private void __fetchRelationshipmessageAscomAppConversationBeanMessageBean(final HashMap<String, ArrayList<MessageBean>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // check if the size is too big, if so divide;
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      HashMap<String, ArrayList<MessageBean>> _tmpInnerMap = new HashMap<String, ArrayList<MessageBean>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      for(String _mapKey : __mapKeySet) {
        _tmpInnerMap.put(_mapKey, _map.get(_mapKey));
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipmessageAscomAppConversationBeanMessageBean(_tmpInnerMap);
          _tmpInnerMap = new HashMap<String, ArrayList<MessageBean>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipmessageAscomAppConversationBeanMessageBean(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`userId`,`ctype`,`nickName`,`gid`,`createdTime`,`userAvatar`,`status`,`readStatus`,`fake_id`,`text`,`profile`,`attachName`,`originName`,`target_gname`,`op_uname`,`target_unames`,`localPath` FROM `message` WHERE `gid` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "gid");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndex(_cursor, "userId");
      final int _cursorIndexOfCtype = CursorUtil.getColumnIndex(_cursor, "ctype");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndex(_cursor, "nickName");
      final int _cursorIndexOfGid = CursorUtil.getColumnIndex(_cursor, "gid");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndex(_cursor, "createdTime");
      final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndex(_cursor, "userAvatar");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndex(_cursor, "status");
      final int _cursorIndexOfReadStatus = CursorUtil.getColumnIndex(_cursor, "readStatus");
      final int _cursorIndexOfFakeId = CursorUtil.getColumnIndex(_cursor, "fake_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndex(_cursor, "text");
      final int _cursorIndexOfProfile = CursorUtil.getColumnIndex(_cursor, "profile");
      final int _cursorIndexOfAttachName = CursorUtil.getColumnIndex(_cursor, "attachName");
      final int _cursorIndexOfOriginName = CursorUtil.getColumnIndex(_cursor, "originName");
      final int _cursorIndexOfTargetGname = CursorUtil.getColumnIndex(_cursor, "target_gname");
      final int _cursorIndexOfOpUname = CursorUtil.getColumnIndex(_cursor, "op_uname");
      final int _cursorIndexOfTargetUnames = CursorUtil.getColumnIndex(_cursor, "target_unames");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndex(_cursor, "localPath");
      while(_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        ArrayList<MessageBean> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final MessageBean _item_1;
          final String _tmpId;
          if (_cursorIndexOfId == -1) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getString(_cursorIndexOfId);
          }
          final String _tmpUserId;
          if (_cursorIndexOfUserId == -1) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
          }
          final int _tmpCtype;
          if (_cursorIndexOfCtype == -1) {
            _tmpCtype = 0;
          } else {
            _tmpCtype = _cursor.getInt(_cursorIndexOfCtype);
          }
          final String _tmpNickName;
          if (_cursorIndexOfNickName == -1) {
            _tmpNickName = null;
          } else {
            _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
          }
          final String _tmpGid;
          if (_cursorIndexOfGid == -1) {
            _tmpGid = null;
          } else {
            _tmpGid = _cursor.getString(_cursorIndexOfGid);
          }
          final long _tmpCreatedTime;
          if (_cursorIndexOfCreatedTime == -1) {
            _tmpCreatedTime = 0;
          } else {
            _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
          }
          final String _tmpUserAvatar;
          if (_cursorIndexOfUserAvatar == -1) {
            _tmpUserAvatar = null;
          } else {
            _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
          }
          final int _tmpStatus;
          if (_cursorIndexOfStatus == -1) {
            _tmpStatus = 0;
          } else {
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          }
          final int _tmpReadStatus;
          if (_cursorIndexOfReadStatus == -1) {
            _tmpReadStatus = 0;
          } else {
            _tmpReadStatus = _cursor.getInt(_cursorIndexOfReadStatus);
          }
          final Content _tmpData;
          if (! (( _cursorIndexOfText == -1 || _cursor.isNull(_cursorIndexOfText)) && ( _cursorIndexOfProfile == -1 || _cursor.isNull(_cursorIndexOfProfile)) && ( _cursorIndexOfAttachName == -1 || _cursor.isNull(_cursorIndexOfAttachName)) && ( _cursorIndexOfOriginName == -1 || _cursor.isNull(_cursorIndexOfOriginName)) && ( _cursorIndexOfTargetGname == -1 || _cursor.isNull(_cursorIndexOfTargetGname)) && ( _cursorIndexOfOpUname == -1 || _cursor.isNull(_cursorIndexOfOpUname)) && ( _cursorIndexOfTargetUnames == -1 || _cursor.isNull(_cursorIndexOfTargetUnames)) && ( _cursorIndexOfLocalPath == -1 || _cursor.isNull(_cursorIndexOfLocalPath)))) {
            final String _tmpText;
            if (_cursorIndexOfText == -1) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            final String _tmpProfile;
            if (_cursorIndexOfProfile == -1) {
              _tmpProfile = null;
            } else {
              _tmpProfile = _cursor.getString(_cursorIndexOfProfile);
            }
            final String _tmpAttachName;
            if (_cursorIndexOfAttachName == -1) {
              _tmpAttachName = null;
            } else {
              _tmpAttachName = _cursor.getString(_cursorIndexOfAttachName);
            }
            final String _tmpOriginName;
            if (_cursorIndexOfOriginName == -1) {
              _tmpOriginName = null;
            } else {
              _tmpOriginName = _cursor.getString(_cursorIndexOfOriginName);
            }
            final String _tmpTarget_gname;
            if (_cursorIndexOfTargetGname == -1) {
              _tmpTarget_gname = null;
            } else {
              _tmpTarget_gname = _cursor.getString(_cursorIndexOfTargetGname);
            }
            final String _tmpOp_uname;
            if (_cursorIndexOfOpUname == -1) {
              _tmpOp_uname = null;
            } else {
              _tmpOp_uname = _cursor.getString(_cursorIndexOfOpUname);
            }
            final List<String> _tmpTarget_unames;
            if (_cursorIndexOfTargetUnames == -1) {
              _tmpTarget_unames = null;
            } else {
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfTargetUnames);
              _tmpTarget_unames = __stringArrayConverter.stringToObject(_tmp);
            }
            _tmpData = new Content(_tmpText,_tmpProfile,_tmpAttachName,_tmpOriginName,_tmpTarget_gname,_tmpOp_uname,_tmpTarget_unames);
            if (_cursorIndexOfLocalPath != -1) {
              final String _tmpLocalPath;
              _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
              _tmpData.setLocalPath(_tmpLocalPath);
            }
          }  else  {
            _tmpData = null;
          }
          _item_1 = new MessageBean(_tmpId,_tmpUserId,_tmpCtype,_tmpNickName,_tmpGid,_tmpCreatedTime,_tmpUserAvatar,_tmpStatus,_tmpReadStatus);
          if (_cursorIndexOfFakeId != -1) {
            final String _tmpFake_id;
            _tmpFake_id = _cursor.getString(_cursorIndexOfFakeId);
            _item_1.setFake_id(_tmpFake_id);
          }
          _item_1.setData(_tmpData);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
