/*
 * Reads and writes rows of a SQLite table named notifications through Room and exposes each
 * operation as a suspending call. CoroutinesRoom runs the work on Room's executors and resumes the
 * caller through the Continuation. Whole-entity writes go through adapters that bind all nine
 * columns of a Notification2. Targeted writes go through shared single-query statements that bind
 * only that method's arguments. Every write runs between beginTransaction and endTransaction, so a
 * thrown exception leaves nothing committed. Reads acquire a pooled RoomSQLiteQuery, turn each
 * cursor row into a new Notification2, and always close the cursor and release the query in a
 * finally block.
 */
package app.message.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import model.Notification2;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class NotificationDaoImpl extends NotificationTableDao implements NotificationDao {
   /**
    * The one database that every adapter, shared statement and query below is built on; all
    * transactions begin and end on it.
    */
   private final RoomDatabase database;

   /**
    * Used by insertNotification. With OR REPLACE, an incoming row whose notid already exists
    * overwrites that row instead of failing.
    */
   private final EntityInsertionAdapter<Notification2> insertionAdapter;

   /**
    * Binds exactly like insertionAdapter but uses OR ABORT, so a row with an existing notid raises
    * a constraint error and the current transaction statement is aborted.
    */
   private final EntityInsertionAdapter<Notification2> abortInsertionAdapter;

   /**
    * Identifies the row by primary key alone, so only the entity's notid matters when deleting.
    */
   private final EntityDeletionOrUpdateAdapter<Notification2> deletionAdapter;

   /**
    * Rewrites every column of the row matched by the entity's notid.
    */
   private final EntityDeletionOrUpdateAdapter<Notification2> updateAdapter;

   /**
    * Each SharedSQLiteStatement hands out its compiled statement through acquire. The caller must
    * release it once finished so later callers can reuse it.
    */
   private final SharedSQLiteStatement deleteByIdStatement;

   private final SharedSQLiteStatement updateTypeStatement;

   /**
    * Matches on serrequestid rather than the key, so one call can remove several rows.
    */
   private final SharedSQLiteStatement deleteByRequestIdStatement;

   /**
    * The query has no WHERE clause, so this statement touches every row in the table.
    */
   private final SharedSQLiteStatement markAllReadStatement;

   private final SharedSQLiteStatement markClickedStatement;

   public NotificationDaoImpl(final RoomDatabase __db) {
      super(__db);
      this.database = __db;
      this.insertionAdapter = new EntityInsertionAdapter<Notification2>(__db) {
         // nullif lets a zero notid fall back to an auto-generated id.
         @Override
         public String createQuery() {
            // Placeholders 1 to 9 follow the column list order, and bind must use the same
            // indices. A nonzero notId such as 42 passes nullif unchanged, and OR REPLACE then
            // overwrites any existing row 42.
            return "INSERT OR REPLACE INTO `notifications` (`notid`,`serrequestid`,`hostuserid`,`nottype`,`nottime`,`isread`,`isclicked`,`username`,`profilepicid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(final SupportSQLiteStatement statement, final Notification2 entity) {
            // The key and the two flags are bound as numbers with no null check. Each string field
            // is checked and bound as SQL NULL when absent instead of being passed to bindString.
            statement.bindLong(1, entity.getNotId());
            if (entity.getSerRequestId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getSerRequestId());
            }
            if (entity.getHostUserId() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getHostUserId());
            }
            if (entity.getNotType() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.getNotType());
            }
            if (entity.getNotTime() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getNotTime());
            }
            // isread and isclicked are stored as integer values taken straight from the entity.
            statement.bindLong(6, entity.getIsRead());
            statement.bindLong(7, entity.getIsClicked());
            if (entity.getUsername() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, entity.getUsername());
            }
            if (entity.getProfilePicId() == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, entity.getProfilePicId());
            }
         }
      };
      this.abortInsertionAdapter = new EntityInsertionAdapter<Notification2>(__db) {
         @Override
         public String createQuery() {
            return "INSERT OR ABORT INTO `notifications` (`notid`,`serrequestid`,`hostuserid`,`nottype`,`nottime`,`isread`,`isclicked`,`username`,`profilepicid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(final SupportSQLiteStatement statement, final Notification2 entity) {
            // Same index-to-column mapping as the replace adapter; both must change together if
            // the column list changes.
            statement.bindLong(1, entity.getNotId());
            if (entity.getSerRequestId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getSerRequestId());
            }
            if (entity.getHostUserId() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getHostUserId());
            }
            if (entity.getNotType() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.getNotType());
            }
            if (entity.getNotTime() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getNotTime());
            }
            statement.bindLong(6, entity.getIsRead());
            statement.bindLong(7, entity.getIsClicked());
            if (entity.getUsername() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, entity.getUsername());
            }
            if (entity.getProfilePicId() == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, entity.getProfilePicId());
            }
         }
      };
      this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Notification2>(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM `notifications` WHERE `notid` = ?";
         }

         @Override
         public void bind(final SupportSQLiteStatement statement, final Notification2 entity) {
            // Only the key is bound. For example, an entity with notId 7 deletes row 7 whatever
            // its other fields hold.
            statement.bindLong(1, entity.getNotId());
         }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<Notification2>(__db) {
         @Override
         public String createQuery() {
            // The SET clause writes notid back from the same value used in WHERE, so this adapter
            // never changes a row's key.
            return "UPDATE OR ABORT `notifications` SET `notid` = ?,`serrequestid` = ?,`hostuserid` = ?,`nottype` = ?,`nottime` = ?,`isread` = ?,`isclicked` = ?,`username` = ?,`profilepicid` = ? WHERE `notid` = ?";
         }

         @Override
         public void bind(final SupportSQLiteStatement statement, final Notification2 entity) {
            statement.bindLong(1, entity.getNotId());
            if (entity.getSerRequestId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getSerRequestId());
            }
            if (entity.getHostUserId() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getHostUserId());
            }
            if (entity.getNotType() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.getNotType());
            }
            if (entity.getNotTime() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getNotTime());
            }
            statement.bindLong(6, entity.getIsRead());
            statement.bindLong(7, entity.getIsClicked());
            if (entity.getUsername() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, entity.getUsername());
            }
            if (entity.getProfilePicId() == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, entity.getProfilePicId());
            }
            // Index 10 is the WHERE placeholder and reuses the notId bound at index 1, so the row
            // is found and rewritten under the same key.
            statement.bindLong(10, entity.getNotId());
         }
      };
      this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // Used by deleteById with the id bound as a string argument.
            String _query = "DELETE FROM notifications WHERE notid=?";
            return _query;
         }
      };
      this.updateTypeStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // Placeholder order is value first, then id. updateType binds in that order even
            // though it receives the id first.
            String _query = "UPDATE notifications SET nottype=? WHERE notid=?";
            return _query;
         }
      };
      this.deleteByRequestIdStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            String _query = "DELETE FROM notifications WHERE serrequestid=?";
            return _query;
         }
      };
      this.markAllReadStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // With no WHERE clause, each row's isread is set to the bound value.
            String _query = "UPDATE notifications SET isread=?";
            return _query;
         }
      };
      this.markClickedStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            String _query = "UPDATE notifications SET isclicked=? WHERE notid=?";
            return _query;
         }
      };
   }

   /**
    * Resolves to the rowid SQLite reports for the inserted or replacing row. When notId is 0, this
    * is the newly assigned id.
    */
   @Override
   public Object insertNotification(final Notification2 notification,
       final Continuation<? super Long> $completion) {
      return CoroutinesRoom.execute(database, true, new Callable<Long>() {
        @Override
        public Long call() throws Exception {
          // Opening a transaction here keeps the insert from committing until
          // setTransactionSuccessful is reached.
          database.beginTransaction();
          try {
            long _result = insertionAdapter.insertAndReturnId(notification);
            // Marking success before returning is what makes endTransaction commit. If
            // insertAndReturnId throws, this line is skipped and the finally rolls the insert
            // back.
            database.setTransactionSuccessful();
            return _result;
          } finally {
            database.endTransaction();
          }
        }
      }, $completion);
   }

   /**
    * Deletes the row whose notid equals the given id. A null id binds NULL, and notid=NULL matches
    * no row in SQL, so nothing is deleted.
    */
   @Override
   public Object deleteById(final String notId, final Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
        @Override
        public Unit call() throws Exception {
          // The statement is acquired and bound before the transaction opens. It is released in
          // the finally after endTransaction, so it returns to the shared slot even when execution
          // throws.
          final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
          if (notId == null) {
            _stmt.bindNull(1);
          } else {
            _stmt.bindString(1, notId);
          }
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            database.endTransaction();
            deleteByIdStatement.release(_stmt);
          }
        }
      }, $completion);
   }

   /**
    * Changes only the nottype of the row with the given notid. A null notId binds NULL and updates
    * nothing, while a null notType writes NULL into the matched row.
    */
   @Override
   public Object updateType(final String notId, final String notType,
       final Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
        @Override
        public Unit call() throws Exception {
          final SupportSQLiteStatement _stmt = updateTypeStatement.acquire();
          // Index 1 is the SET value and index 2 is the WHERE id, following the SQL text rather
          // than the parameter order.
          if (notType == null) {
            _stmt.bindNull(1);
          } else {
            _stmt.bindString(1, notType);
          }
          if (notId == null) {
            _stmt.bindNull(2);
          } else {
            _stmt.bindString(2, notId);
          }
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            database.endTransaction();
            updateTypeStatement.release(_stmt);
          }
        }
      }, $completion);
   }

   /**
    * Returns up to 20 rows, highest notid first. The offset counts rows, not pages: offset 0 gives
    * the newest 20, and offset 40 gives rows 41 to 60 of that ordering. An offset at or past the
    * row count yields an empty list.
    */
   @Override
   public Object getPage(final int offset, final Continuation<? super List<Notification2>> $completion) {
      final String _sql = "SELECT * FROM notifications ORDER BY notid DESC limit 20 OFFSET ?";
      // Reserves one argument slot, which is filled by the single OFFSET placeholder.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      _statement.bindLong(_argIndex, offset);
      // The signal is handed to execute so the running query can be cancelled when the calling
      // coroutine is cancelled.
      final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      // Passing false runs the read outside a transaction.
      return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<Notification2>>() {
        @Override
        public List<Notification2> call() throws Exception {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            // SELECT * fixes no column order in this code, so each index is looked up by name once
            // before the loop. A missing column throws instead of reading the wrong field.
            final int _cursorIndexOfNotid = CursorUtil.getColumnIndexOrThrow(_cursor, "notid");
            final int _cursorIndexOfSerrequestid = CursorUtil.getColumnIndexOrThrow(_cursor, "serrequestid");
            final int _cursorIndexOfHostuserid = CursorUtil.getColumnIndexOrThrow(_cursor, "hostuserid");
            final int _cursorIndexOfNottype = CursorUtil.getColumnIndexOrThrow(_cursor, "nottype");
            final int _cursorIndexOfNottime = CursorUtil.getColumnIndexOrThrow(_cursor, "nottime");
            final int _cursorIndexOfIsread = CursorUtil.getColumnIndexOrThrow(_cursor, "isread");
            final int _cursorIndexOfIsclicked = CursorUtil.getColumnIndexOrThrow(_cursor, "isclicked");
            final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
            final int _cursorIndexOfProfilepicid = CursorUtil.getColumnIndexOrThrow(_cursor, "profilepicid");
            // The cursor's row count sizes the list up front; the loop below then fills it in
            // cursor order.
            final List<Notification2> _result = new ArrayList<Notification2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Notification2 _item;
              final int _tmpNotid;
              // notid and the two flags are read as ints with no null check, while each text
              // column is checked with isNull so absent values become null fields.
              _tmpNotid = _cursor.getInt(_cursorIndexOfNotid);
              final String _tmpSerrequestid;
              if (_cursor.isNull(_cursorIndexOfSerrequestid)) {
                _tmpSerrequestid = null;
              } else {
                _tmpSerrequestid = _cursor.getString(_cursorIndexOfSerrequestid);
              }
              final String _tmpHostuserid;
              if (_cursor.isNull(_cursorIndexOfHostuserid)) {
                _tmpHostuserid = null;
              } else {
                _tmpHostuserid = _cursor.getString(_cursorIndexOfHostuserid);
              }
              final String _tmpNottype;
              if (_cursor.isNull(_cursorIndexOfNottype)) {
                _tmpNottype = null;
              } else {
                _tmpNottype = _cursor.getString(_cursorIndexOfNottype);
              }
              final String _tmpNottime;
              if (_cursor.isNull(_cursorIndexOfNottime)) {
                _tmpNottime = null;
              } else {
                _tmpNottime = _cursor.getString(_cursorIndexOfNottime);
              }
              final int _tmpIsread;
              _tmpIsread = _cursor.getInt(_cursorIndexOfIsread);
              final int _tmpIsclicked;
              _tmpIsclicked = _cursor.getInt(_cursorIndexOfIsclicked);
              final String _tmpUsername;
              if (_cursor.isNull(_cursorIndexOfUsername)) {
                _tmpUsername = null;
              } else {
                _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
              }
              final String _tmpProfilepicid;
              if (_cursor.isNull(_cursorIndexOfProfilepicid)) {
                _tmpProfilepicid = null;
              } else {
                _tmpProfilepicid = _cursor.getString(_cursorIndexOfProfilepicid);
              }
              _item = new Notification2(_tmpNotid,_tmpSerrequestid,_tmpHostuserid,_tmpNottype,_tmpNottime,_tmpIsread,_tmpIsclicked,_tmpUsername,_tmpProfilepicid);
              _result.add(_item);
            }
            return _result;
          } finally {
            // Runs whether mapping succeeds or throws. After release the pooled query may be
            // handed to another caller, so it must not be touched again.
            _cursor.close();
            _statement.release();
          }
        }
      }, $completion);
   }

   /**
    * Returns every row whose nottype is the text '-1' or '-2', with no paging. There is no ORDER
    * BY, so row order is whatever SQLite produces.
    */
   @Override
   public Object getSystemNotifications(
       final Continuation<? super List<Notification2>> $completion) {
      final String _sql = "SELECT `notifications`.`notid` AS `notid`, `notifications`.`serrequestid` AS `serrequestid`, `notifications`.`hostuserid` AS `hostuserid`, `notifications`.`nottype` AS `nottype`, `notifications`.`nottime` AS `nottime`, `notifications`.`isread` AS `isread`, `notifications`.`isclicked` AS `isclicked`, `notifications`.`username` AS `username`, `notifications`.`profilepicid` AS `profilepicid` FROM notifications WHERE nottype='-1' OR nottype='-2'";
      // Zero argument slots, because the nottype values are written into the SQL text.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<Notification2>>() {
        @Override
        public List<Notification2> call() throws Exception {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            // Unlike getPage, columns are read by fixed positions 0 to 8. These match the aliased
            // select list order, so reordering that list means changing these indices too.
            final List<Notification2> _result = new ArrayList<Notification2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Notification2 _item;
              final int _tmpNotid;
              _tmpNotid = _cursor.getInt(0);
              final String _tmpSerrequestid;
              if (_cursor.isNull(1)) {
                _tmpSerrequestid = null;
              } else {
                _tmpSerrequestid = _cursor.getString(1);
              }
              final String _tmpHostuserid;
              if (_cursor.isNull(2)) {
                _tmpHostuserid = null;
              } else {
                _tmpHostuserid = _cursor.getString(2);
              }
              final String _tmpNottype;
              if (_cursor.isNull(3)) {
                _tmpNottype = null;
              } else {
                _tmpNottype = _cursor.getString(3);
              }
              final String _tmpNottime;
              if (_cursor.isNull(4)) {
                _tmpNottime = null;
              } else {
                _tmpNottime = _cursor.getString(4);
              }
              final int _tmpIsread;
              _tmpIsread = _cursor.getInt(5);
              final int _tmpIsclicked;
              _tmpIsclicked = _cursor.getInt(6);
              final String _tmpUsername;
              if (_cursor.isNull(7)) {
                _tmpUsername = null;
              } else {
                _tmpUsername = _cursor.getString(7);
              }
              final String _tmpProfilepicid;
              if (_cursor.isNull(8)) {
                _tmpProfilepicid = null;
              } else {
                _tmpProfilepicid = _cursor.getString(8);
              }
              _item = new Notification2(_tmpNotid,_tmpSerrequestid,_tmpHostuserid,_tmpNottype,_tmpNottime,_tmpIsread,_tmpIsclicked,_tmpUsername,_tmpProfilepicid);
              _result.add(_item);
            }
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        }
      }, $completion);
   }

   /**
    * count(*) always produces exactly one row, so the result is the number of rows with isread
    * equal to 0. For example, three unread rows resolve to 3, and an empty table resolves to 0.
    */
   @Override
   public Object countUnread(final Continuation<? super Integer> $completion) {
      final String _sql = "SELECT count(*) FROM notifications WHERE isread=0";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
        @Override
        public Integer call() throws Exception {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final Integer _result;
            // moveToFirst positions on that single row; the value is read from column 0, the
            // count.
            if (_cursor.moveToFirst()) {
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
      }, $completion);
   }

   /**
    * Removes every row carrying the given serrequestid, which may be none, one or several. A null
    * requestId binds NULL and matches nothing.
    */
   @Override
   public Object deleteByRequestId(final String requestId,
       final Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
        @Override
        public Unit call() throws Exception {
          // Same acquire, bind, transaction and release sequence as the other targeted writes; the
          // release in finally keeps the shared statement reusable after a failure.
          final SupportSQLiteStatement _stmt = deleteByRequestIdStatement.acquire();
          if (requestId == null) {
            _stmt.bindNull(1);
          } else {
            _stmt.bindString(1, requestId);
          }
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            database.endTransaction();
            deleteByRequestIdStatement.release(_stmt);
          }
        }
      }, $completion);
   }

   /**
    * Sets isread on every row to the given value, bound as text; a null value writes NULL into
    * each row.
    */
   @Override
   public Object setAllRead(final String isRead, final Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
        @Override
        public Unit call() throws Exception {
          final SupportSQLiteStatement _stmt = markAllReadStatement.acquire();
          if (isRead == null) {
            _stmt.bindNull(1);
          } else {
            _stmt.bindString(1, isRead);
          }
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            database.endTransaction();
            markAllReadStatement.release(_stmt);
          }
        }
      }, $completion);
   }

   /**
    * Sets isclicked for the single row with the given notid. The value is bound at index 1 and the
    * id at index 2, matching the SQL text.
    */
   @Override
   public Object markClicked(final String notId, final String isClicked,
       final Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
        @Override
        public Unit call() throws Exception {
          final SupportSQLiteStatement _stmt = markClickedStatement.acquire();
          if (isClicked == null) {
            _stmt.bindNull(1);
          } else {
            _stmt.bindString(1, isClicked);
          }
          if (notId == null) {
            _stmt.bindNull(2);
          } else {
            _stmt.bindString(2, notId);
          }
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            database.endTransaction();
            markClickedStatement.release(_stmt);
          }
        }
      }, $completion);
   }

   /**
    * Returns an empty list, so no type converters are required by this class.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }
}
