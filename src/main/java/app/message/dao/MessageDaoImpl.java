/*
 * Stores chat messages in the SQLite table `messages` and reads them back as Message objects. Each
 * operation is a suspending call that CoroutinesRoom.execute runs off the caller's thread. The
 * constructor sets up every reusable statement once against the shared RoomDatabase: two insert
 * adapters that differ only in their conflict rule, a delete adapter and an update adapter keyed
 * by msgid, and five parameterised statements keyed by chatid or servmsgid. Writes acquire a
 * statement, bind its arguments, run inside a transaction and release the statement in finally.
 * Reads build a RoomSQLiteQuery per call and map each cursor row column by column into a Message.
 * The paged chat read also matches each row's parentMsgId against other rows' servmsgid through
 * __fillMessagesByServerId and pairs the two in a MessageRecordDto.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.collection.ArrayMap;

import app.chat.entity.Message;
import app.message.dto.MessageRecordDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements MessageDao; an instance holds statements tied to the one RoomDatabase passed to its
 * constructor, so it must be built with the database whose `messages` table it should use.
 */
public final class MessageDaoImpl implements MessageDao {
    /**
     * Database every statement and query runs against; it also supplies the beginTransaction,
     * setTransactionSuccessful and endTransaction calls that wrap each write and the paged read.
     */
    private final RoomDatabase __db;

    /**
     * Insert adapter using INSERT OR REPLACE; insertMessage goes through it, so inserting a
     * Message whose row conflicts on a unique key replaces the existing row instead of failing.
     */
    private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

    /**
     * Second insert adapter with the same column binding but INSERT OR ABORT, so a conflicting row
     * makes the statement throw and leaves the existing row in place.
     */
    private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage_1;

    /**
     * Deletes one row chosen only by the Message's msgid; every other field of the passed Message
     * is ignored.
     */
    private final EntityDeletionOrUpdateAdapter<Message> __deletionAdapterOfMessage;

    /**
     * Rewrites all fifteen columns of the row whose msgid matches the passed Message; OR ABORT
     * makes a constraint conflict raise an error rather than skip the row.
     */
    private final EntityDeletionOrUpdateAdapter<Message> __updateAdapterOfMessage;

    /**
     * Reusable compiled DELETE by chatid; deleteByChatId acquires it, binds one argument and must
     * release it afterwards so the cached statement can be handed out again.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByChatId;

    /**
     * Reusable UPDATE of deliverystatus for rows matching a servmsgid; it is bound with status as
     * placeholder 1 and server id as placeholder 2, following its SQL text.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateDeliveryStatus;

    /**
     * Reusable UPDATE that replaces a row's servmsgid and sets its deliverystatus in one
     * statement, finding the row by the old servmsgid.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateServerId;

    /**
     * Reusable DELETE by servmsgid; it removes every row carrying that server id, not only the
     * first.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByServerId;

    /**
     * Reusable UPDATE that sets the integer downloadStatus of every row matching a servmsgid.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadStatus;

    /**
     * Builds every adapter and shared statement up front; each one holds only its SQL text here
     * and is compiled against __db lazily, the first time it is acquired.
     */
    public MessageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a msgid of 0 into NULL, so a Message built with msgid 0 lets
                // SQLite choose the key when msgid is an integer primary key; any other msgid is
                // stored as given and, under OR REPLACE, overwrites a row it conflicts with.
                return "INSERT OR REPLACE INTO `messages` (`msgid`,`servmsgid`,`chatid`,`mymessage`,`senderid`,`receiverid`,`deliverystatus`,`msgtype`,`time`,`deliverytime`,`readtimetext`,`thumbnail`,`aspect`,`parentMsgId`,`downloadStatus`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Message value) {
                // Parameter indexes 1 to 15 follow the column list in the INSERT above; reordering
                // one side without the other stores values in the wrong columns, and because most
                // fields are Strings this would not fail to compile.
                statement.bindLong(1, value.getMsgid());
                // Each nullable String field is bound as SQL NULL when it is null, because
                // bindString rejects a null value.
                if (value.getServmsgid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getServmsgid());
                }
                if (value.getChatid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getChatid());
                }
                if (value.getMymessage() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getMymessage());
                }
                if (value.getSenderid() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getSenderid());
                }
                if (value.getReceiverid() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getReceiverid());
                }
                if (value.getDeliverystatus() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getDeliverystatus());
                }
                if (value.getMsgtype() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getMsgtype());
                }
                if (value.getTime() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getTime());
                }
                if (value.getDeliverytime() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getDeliverytime());
                }
                if (value.getReadtimetext() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getReadtimetext());
                }
                if (value.getThumbnail() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getThumbnail());
                }
                if (value.getAspect() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getAspect());
                }
                if (value.getParentMsgId() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getParentMsgId());
                }
                // downloadStatus is a nullable Integer, so it is unboxed into bindLong only after
                // the null check; unboxing null would throw NullPointerException.
                if (value.getDownloadStatus() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindLong(15, value.getDownloadStatus());
                }
            }
        };
        this.__insertionAdapterOfMessage_1 = new EntityInsertionAdapter<Message>(__db) {
            @Override
            public String createQuery() {
                // Same column list and nullif handling as the REPLACE adapter; only the conflict
                // clause differs, so the bind method below must stay in step with the one above.
                return "INSERT OR ABORT INTO `messages` (`msgid`,`servmsgid`,`chatid`,`mymessage`,`senderid`,`receiverid`,`deliverystatus`,`msgtype`,`time`,`deliverytime`,`readtimetext`,`thumbnail`,`aspect`,`parentMsgId`,`downloadStatus`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Message value) {
                statement.bindLong(1, value.getMsgid());
                if (value.getServmsgid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getServmsgid());
                }
                if (value.getChatid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getChatid());
                }
                if (value.getMymessage() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getMymessage());
                }
                if (value.getSenderid() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getSenderid());
                }
                if (value.getReceiverid() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getReceiverid());
                }
                if (value.getDeliverystatus() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getDeliverystatus());
                }
                if (value.getMsgtype() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getMsgtype());
                }
                if (value.getTime() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getTime());
                }
                if (value.getDeliverytime() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getDeliverytime());
                }
                if (value.getReadtimetext() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getReadtimetext());
                }
                if (value.getThumbnail() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getThumbnail());
                }
                if (value.getAspect() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getAspect());
                }
                if (value.getParentMsgId() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getParentMsgId());
                }
                if (value.getDownloadStatus() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindLong(15, value.getDownloadStatus());
                }
            }
        };
        this.__deletionAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
            @Override
            public String createQuery() {
                // Only msgid identifies the row, so a Message whose msgid matches no row deletes
                // nothing and raises no error.
                return "DELETE FROM `messages` WHERE `msgid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Message value) {
                statement.bindLong(1, value.getMsgid());
            }
        };
        this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
            @Override
            public String createQuery() {
                // msgid appears in both SET and WHERE and both are bound from the same getter, so
                // the key itself never changes through this adapter.
                return "UPDATE OR ABORT `messages` SET `msgid` = ?,`servmsgid` = ?,`chatid` = ?,`mymessage` = ?,`senderid` = ?,`receiverid` = ?,`deliverystatus` = ?,`msgtype` = ?,`time` = ?,`deliverytime` = ?,`readtimetext` = ?,`thumbnail` = ?,`aspect` = ?,`parentMsgId` = ?,`downloadStatus` = ? WHERE `msgid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Message value) {
                statement.bindLong(1, value.getMsgid());
                if (value.getServmsgid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getServmsgid());
                }
                if (value.getChatid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getChatid());
                }
                if (value.getMymessage() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getMymessage());
                }
                if (value.getSenderid() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getSenderid());
                }
                if (value.getReceiverid() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getReceiverid());
                }
                if (value.getDeliverystatus() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getDeliverystatus());
                }
                if (value.getMsgtype() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getMsgtype());
                }
                if (value.getTime() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getTime());
                }
                if (value.getDeliverytime() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getDeliverytime());
                }
                if (value.getReadtimetext() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getReadtimetext());
                }
                if (value.getThumbnail() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getThumbnail());
                }
                if (value.getAspect() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getAspect());
                }
                if (value.getParentMsgId() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getParentMsgId());
                }
                if (value.getDownloadStatus() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindLong(15, value.getDownloadStatus());
                }
                // Parameter 16 feeds the WHERE clause; it repeats getMsgid so the update targets
                // the row holding the Message's own key.
                statement.bindLong(16, value.getMsgid());
            }
        };
        this.__preparedStmtOfDeleteByChatId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every message of the chat with the given chatid; a null chatid binds
                // NULL, and `chatid = NULL` is never true in SQL, so nothing is deleted in that
                // case.
                final String _query = "DELETE FROM messages where chatid=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateDeliveryStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Every row sharing the given servmsgid receives the new status, not just one.
                final String _query = "UPDATE messages SET deliverystatus=? WHERE servmsgid=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateServerId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholders run new servmsgid, status, old servmsgid, which is why
                // updateServerIdAndStatus binds its arguments in a different order than it
                // receives them.
                final String _query = "UPDATE messages SET servmsgid=? , deliverystatus=? WHERE servmsgid=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByServerId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM messages WHERE servmsgid=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateDownloadStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // downloadStatus is written as an integer, unlike deliverystatus, which is stored
                // and compared as text elsewhere in this class.
                final String _query = "UPDATE messages SET downloadStatus=? WHERE servmsgid=?";
                return _query;
            }
        };
    }

    /**
     * Inserts one Message through the OR REPLACE adapter and resumes the caller with the row ID
     * that insertAndReturnId reports for the written row.
     */
    @Override
    public Object insertMessage(final Message message, Continuation<? super Long> $completion) {
        // The true argument makes CoroutinesRoom run the Callable on the database's transaction
        // executor, off the calling thread; the Callable still opens the transaction itself.
        return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // If insertAndReturnId throws, setTransactionSuccessful is skipped and
                // endTransaction rolls back, so a failed insert leaves no partial change.
                __db.beginTransaction();
                try {
                    long _result = __insertionAdapterOfMessage.insertAndReturnId(message);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    // endTransaction runs in finally so the transaction is always closed,
                    // committing only when it was marked successful.
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Deletes all messages of one chat and resumes with Unit; the deleted-row count from
     * executeUpdateDelete is discarded, so callers cannot tell whether anything was removed.
     */
    @Override
    public Object deleteByChatId(final String chatId, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is acquired and bound before the transaction begins, and the
                // release in finally returns it to the shared slot even when the delete throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChatId.acquire();
                int _argIndex = 1;
                if (chatId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, chatId);
                }
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteByChatId.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Sets deliverystatus to status on every row whose servmsgid equals serverId; the SQL takes
     * status first, so the arguments are bound in the opposite order from the method signature.
     */
    @Override
    public Object updateDeliveryStatus(final String serverId, final String status,
            Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDeliveryStatus.acquire();
                int _argIndex = 1;
                // A null status stores SQL NULL in deliverystatus, while a null serverId matches
                // no row, because a comparison with NULL is never true, and so changes nothing.
                if (status == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, status);
                }
                // _argIndex is set explicitly for each placeholder rather than incremented, so
                // each bind targets a fixed position in the SQL.
                _argIndex = 2;
                if (serverId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, serverId);
                }
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfUpdateDeliveryStatus.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Replaces oldServerId with newServerId on matching rows and sets their deliverystatus in the
     * same statement, so the id change and the status change land together or not at all.
     */
    @Override
    public Object updateServerIdAndStatus(final String oldServerId, final String newServerId,
            final String status, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateServerId.acquire();
                int _argIndex = 1;
                if (newServerId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, newServerId);
                }
                _argIndex = 2;
                if (status == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, status);
                }
                // oldServerId fills the WHERE placeholder; if no row carries it, the update
                // changes nothing and raises no error.
                _argIndex = 3;
                if (oldServerId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, oldServerId);
                }
                __db.beginTransaction();
                try {
                    // The affected-row count is dropped here too, so the caller learns only that
                    // the statement ran, not how many rows it touched.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfUpdateServerId.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Deletes every row whose servmsgid equals serverId; a null serverId deletes nothing.
     */
    @Override
    public Object deleteByServerId(final String serverId, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByServerId.acquire();
                int _argIndex = 1;
                if (serverId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, serverId);
                }
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteByServerId.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * status is a primitive int, so it needs no null check and goes straight into placeholder 1
     * with bindLong; serverId then selects the rows through placeholder 2.
     */
    @Override
    public Object updateDownloadStatus(final String serverId, final int status,
            Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadStatus.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, status);
                _argIndex = 2;
                if (serverId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, serverId);
                }
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfUpdateDownloadStatus.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Returns up to 30 messages of one chat, highest msgid first, after skipping offset rows; for
     * example offset 0 gives the 30 highest msgids and offset 30 the next 30. Each
     * MessageRecordDto pairs a message with the message whose servmsgid equals its parentMsgId, or
     * with null when there is no parent id or no such row.
     */
    @Override
    public Object getChatMessagesPage(final int offset, final String room,
            Continuation<? super List<MessageRecordDto>> $completion) {
        // The page size of 30 is fixed in the SQL, so callers step offset by 30 to walk through
        // pages; a negative or oversized offset simply yields an empty or shorter list.
        final String _sql = "SELECT * FROM messages WHERE chatid=? ORDER BY msgid DESC limit 30 OFFSET ?";
        // The query is bound here on the calling thread, before execute; the second argument, 2,
        // is the number of placeholders that must all be bound.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (room == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, room);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, offset);
        // The signal is passed to CoroutinesRoom.execute so that cancelling the calling coroutine
        // can cancel the running query.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<MessageRecordDto>>() {
            @Override
            public List<MessageRecordDto> call() throws Exception {
                // One transaction spans both the page query and the parent lookup in
                // __fillMessagesByServerId, so both reads see the same database state.
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
                    try {
                        // Columns are found by name because the query uses SELECT *;
                        // getColumnIndexOrThrow fails immediately if the table lacks any of the
                        // fifteen columns.
                        final int _cursorIndexOfMsgid = CursorUtil.getColumnIndexOrThrow(_cursor, "msgid");
                        final int _cursorIndexOfServmsgid = CursorUtil.getColumnIndexOrThrow(_cursor, "servmsgid");
                        final int _cursorIndexOfChatid = CursorUtil.getColumnIndexOrThrow(_cursor, "chatid");
                        final int _cursorIndexOfMymessage = CursorUtil.getColumnIndexOrThrow(_cursor, "mymessage");
                        final int _cursorIndexOfSenderid = CursorUtil.getColumnIndexOrThrow(_cursor, "senderid");
                        final int _cursorIndexOfReceiverid = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverid");
                        final int _cursorIndexOfDeliverystatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliverystatus");
                        final int _cursorIndexOfMsgtype = CursorUtil.getColumnIndexOrThrow(_cursor, "msgtype");
                        final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                        final int _cursorIndexOfDeliverytime = CursorUtil.getColumnIndexOrThrow(_cursor, "deliverytime");
                        final int _cursorIndexOfReadtimetext = CursorUtil.getColumnIndexOrThrow(_cursor, "readtimetext");
                        final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
                        final int _cursorIndexOfAspect = CursorUtil.getColumnIndexOrThrow(_cursor, "aspect");
                        final int _cursorIndexOfParentMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentMsgId");
                        final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
                        // Keys are the parentMsgId values seen on this page, each mapped to null
                        // until __fillMessagesByServerId replaces the null with the matching
                        // Message; duplicate ids collapse into one key, so two replies to the same
                        // message cost one lookup.
                        final ArrayMap<String, Message> _collectionMessage = new ArrayMap<String, Message>();
                        // First pass collects parent ids only; rows without a parentMsgId add
                        // nothing to the map.
                        while (_cursor.moveToNext()) {
                            final String _item;
                            if (!_cursor.isNull(_cursorIndexOfParentMsgId)) {
                                _item = _cursor.getString(_cursorIndexOfParentMsgId);
                                _collectionMessage.put(_item, null);
                            }
                        }
                        // Rewinds to before the first row so the second moveToNext loop starts
                        // again at row 0; without this the second loop would see no rows at all.
                        _cursor.moveToPosition(-1);
                        // One batched IN query resolves every collected parent; for a page whose
                        // rows name parents a, a and b, it binds two keys and fills at most two
                        // entries.
                        __fillMessagesByServerId(_collectionMessage);
                        // Sized by the page's row count, which the SQL limits to 30.
                        final List<MessageRecordDto> _result = new ArrayList<MessageRecordDto>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final Message _tmpMessage;
                            // A Message is built unless all fifteen columns are NULL, in which
                            // case the record carries a null message but may still carry a parent.
                            if (!(_cursor.isNull(_cursorIndexOfMsgid) && _cursor.isNull(_cursorIndexOfServmsgid) && _cursor.isNull(_cursorIndexOfChatid) && _cursor.isNull(_cursorIndexOfMymessage) && _cursor.isNull(_cursorIndexOfSenderid) && _cursor.isNull(_cursorIndexOfReceiverid) && _cursor.isNull(_cursorIndexOfDeliverystatus) && _cursor.isNull(_cursorIndexOfMsgtype) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfDeliverytime) && _cursor.isNull(_cursorIndexOfReadtimetext) && _cursor.isNull(_cursorIndexOfThumbnail) && _cursor.isNull(_cursorIndexOfAspect) && _cursor.isNull(_cursorIndexOfParentMsgId) && _cursor.isNull(_cursorIndexOfDownloadStatus))) {
                                final int _tmpMsgid;
                                _tmpMsgid = _cursor.getInt(_cursorIndexOfMsgid);
                                final String _tmpServmsgid;
                                if (_cursor.isNull(_cursorIndexOfServmsgid)) {
                                    _tmpServmsgid = null;
                                } else {
                                    _tmpServmsgid = _cursor.getString(_cursorIndexOfServmsgid);
                                }
                                final String _tmpChatid;
                                if (_cursor.isNull(_cursorIndexOfChatid)) {
                                    _tmpChatid = null;
                                } else {
                                    _tmpChatid = _cursor.getString(_cursorIndexOfChatid);
                                }
                                final String _tmpMymessage;
                                if (_cursor.isNull(_cursorIndexOfMymessage)) {
                                    _tmpMymessage = null;
                                } else {
                                    _tmpMymessage = _cursor.getString(_cursorIndexOfMymessage);
                                }
                                final String _tmpSenderid;
                                if (_cursor.isNull(_cursorIndexOfSenderid)) {
                                    _tmpSenderid = null;
                                } else {
                                    _tmpSenderid = _cursor.getString(_cursorIndexOfSenderid);
                                }
                                final String _tmpReceiverid;
                                if (_cursor.isNull(_cursorIndexOfReceiverid)) {
                                    _tmpReceiverid = null;
                                } else {
                                    _tmpReceiverid = _cursor.getString(_cursorIndexOfReceiverid);
                                }
                                final String _tmpDeliverystatus;
                                if (_cursor.isNull(_cursorIndexOfDeliverystatus)) {
                                    _tmpDeliverystatus = null;
                                } else {
                                    _tmpDeliverystatus = _cursor.getString(_cursorIndexOfDeliverystatus);
                                }
                                final String _tmpMsgtype;
                                if (_cursor.isNull(_cursorIndexOfMsgtype)) {
                                    _tmpMsgtype = null;
                                } else {
                                    _tmpMsgtype = _cursor.getString(_cursorIndexOfMsgtype);
                                }
                                final String _tmpTime;
                                if (_cursor.isNull(_cursorIndexOfTime)) {
                                    _tmpTime = null;
                                } else {
                                    _tmpTime = _cursor.getString(_cursorIndexOfTime);
                                }
                                final String _tmpDeliverytime;
                                if (_cursor.isNull(_cursorIndexOfDeliverytime)) {
                                    _tmpDeliverytime = null;
                                } else {
                                    _tmpDeliverytime = _cursor.getString(_cursorIndexOfDeliverytime);
                                }
                                final String _tmpReadtimetext;
                                if (_cursor.isNull(_cursorIndexOfReadtimetext)) {
                                    _tmpReadtimetext = null;
                                } else {
                                    _tmpReadtimetext = _cursor.getString(_cursorIndexOfReadtimetext);
                                }
                                final String _tmpThumbnail;
                                if (_cursor.isNull(_cursorIndexOfThumbnail)) {
                                    _tmpThumbnail = null;
                                } else {
                                    _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
                                }
                                final String _tmpAspect;
                                if (_cursor.isNull(_cursorIndexOfAspect)) {
                                    _tmpAspect = null;
                                } else {
                                    _tmpAspect = _cursor.getString(_cursorIndexOfAspect);
                                }
                                final String _tmpParentMsgId;
                                if (_cursor.isNull(_cursorIndexOfParentMsgId)) {
                                    _tmpParentMsgId = null;
                                } else {
                                    _tmpParentMsgId = _cursor.getString(_cursorIndexOfParentMsgId);
                                }
                                final Integer _tmpDownloadStatus;
                                if (_cursor.isNull(_cursorIndexOfDownloadStatus)) {
                                    _tmpDownloadStatus = null;
                                } else {
                                    _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
                                }
                                _tmpMessage = new Message(_tmpMsgid,_tmpServmsgid,_tmpChatid,_tmpMymessage,_tmpSenderid,_tmpReceiverid,_tmpDeliverystatus,_tmpMsgtype,_tmpTime,_tmpDeliverytime,_tmpReadtimetext,_tmpThumbnail,_tmpAspect,_tmpParentMsgId,_tmpDownloadStatus);
                            } else  {
                                _tmpMessage = null;
                            }
                            // The parent is fetched from the filled map by this row's parentMsgId;
                            // an id whose servmsgid matched no row maps to null, as does a row
                            // with no parentMsgId.
                            final Message _tmpRepliedMessage;
                            if (!_cursor.isNull(_cursorIndexOfParentMsgId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfParentMsgId);
                                _tmpRepliedMessage = _collectionMessage.get(_tmpKey);
                            } else {
                                _tmpRepliedMessage = null;
                            }
                            // One record is added per cursor row, so the list has the same length
                            // and order as the page.
                            final MessageRecordDto _item_1 = new MessageRecordDto(_tmpMessage,_tmpRepliedMessage);
                            _result.add(_item_1);
                        }
                        // The transaction is marked successful only after the whole list is built;
                        // an exception while mapping skips this line and the transaction ends
                        // without committing.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        // Cursor and query are closed and released in finally; the nested lookup
                        // closes its own cursor.
                        _cursor.close();
                        _statement.release();
                    }
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Counts messages in chat room addressed to uid whose deliverystatus is the text '2' or '-1';
     * the false argument runs it on the query executor without a transaction.
     */
    @Override
    public Object countUnread(final String room, final String uid,
            Continuation<? super Integer> $completion) {
        // count(*) returns exactly one row, so a chat with no matching messages yields 0; the
        // status values are compared as quoted text.
        final String _sql = "SELECT count(*) FROM messages WHERE (deliverystatus='2' OR deliverystatus='-1') AND chatid=? AND receiverid=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (room == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, room);
        }
        _argIndex = 2;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
                    // Column 0 is the single count column of the result.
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
     * Counts messages across all chats addressed to receiver whose deliverystatus is '2'; a null
     * receiver matches no row and yields 0.
     */
    @Override
    public Object countDeliveredByReceiver(final String receiver,
            Continuation<? super Integer> $completion) {
        final String _sql = "SELECT count(*) FROM messages WHERE deliverystatus='2' AND receiverid=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (receiver == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, receiver);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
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
     * Returns every message whose deliverystatus is '-1' or '0', across all chats, in no
     * guaranteed order because the query has no ORDER BY.
     */
    @Override
    public Object getPendingMessages(Continuation<? super List<Message>> $completion) {
        // Every column is aliased explicitly, fixing its position at 0 to 14 in this order; the
        // loop below reads by these positions rather than by name.
        final String _sql = "SELECT `messages`.`msgid` AS `msgid`, `messages`.`servmsgid` AS `servmsgid`, `messages`.`chatid` AS `chatid`, `messages`.`mymessage` AS `mymessage`, `messages`.`senderid` AS `senderid`, `messages`.`receiverid` AS `receiverid`, `messages`.`deliverystatus` AS `deliverystatus`, `messages`.`msgtype` AS `msgtype`, `messages`.`time` AS `time`, `messages`.`deliverytime` AS `deliverytime`, `messages`.`readtimetext` AS `readtimetext`, `messages`.`thumbnail` AS `thumbnail`, `messages`.`aspect` AS `aspect`, `messages`.`parentMsgId` AS `parentMsgId`, `messages`.`downloadStatus` AS `downloadStatus` FROM messages WHERE deliverystatus='-1' OR deliverystatus='0'";
        // No placeholders, so nothing is bound before execution.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Message>>() {
            @Override
            public List<Message> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // An empty result gives an empty list, never null.
                    final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Message _item;
                        final int _tmpMsgid;
                        // Position 0 is msgid and positions 1 to 14 follow the aliases in the
                        // SELECT, so a new column must be added in the SQL and in this mapping
                        // together.
                        _tmpMsgid = _cursor.getInt(0);
                        final String _tmpServmsgid;
                        if (_cursor.isNull(1)) {
                            _tmpServmsgid = null;
                        } else {
                            _tmpServmsgid = _cursor.getString(1);
                        }
                        final String _tmpChatid;
                        if (_cursor.isNull(2)) {
                            _tmpChatid = null;
                        } else {
                            _tmpChatid = _cursor.getString(2);
                        }
                        final String _tmpMymessage;
                        if (_cursor.isNull(3)) {
                            _tmpMymessage = null;
                        } else {
                            _tmpMymessage = _cursor.getString(3);
                        }
                        final String _tmpSenderid;
                        if (_cursor.isNull(4)) {
                            _tmpSenderid = null;
                        } else {
                            _tmpSenderid = _cursor.getString(4);
                        }
                        final String _tmpReceiverid;
                        if (_cursor.isNull(5)) {
                            _tmpReceiverid = null;
                        } else {
                            _tmpReceiverid = _cursor.getString(5);
                        }
                        final String _tmpDeliverystatus;
                        if (_cursor.isNull(6)) {
                            _tmpDeliverystatus = null;
                        } else {
                            _tmpDeliverystatus = _cursor.getString(6);
                        }
                        final String _tmpMsgtype;
                        if (_cursor.isNull(7)) {
                            _tmpMsgtype = null;
                        } else {
                            _tmpMsgtype = _cursor.getString(7);
                        }
                        final String _tmpTime;
                        if (_cursor.isNull(8)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getString(8);
                        }
                        final String _tmpDeliverytime;
                        if (_cursor.isNull(9)) {
                            _tmpDeliverytime = null;
                        } else {
                            _tmpDeliverytime = _cursor.getString(9);
                        }
                        final String _tmpReadtimetext;
                        if (_cursor.isNull(10)) {
                            _tmpReadtimetext = null;
                        } else {
                            _tmpReadtimetext = _cursor.getString(10);
                        }
                        final String _tmpThumbnail;
                        if (_cursor.isNull(11)) {
                            _tmpThumbnail = null;
                        } else {
                            _tmpThumbnail = _cursor.getString(11);
                        }
                        final String _tmpAspect;
                        if (_cursor.isNull(12)) {
                            _tmpAspect = null;
                        } else {
                            _tmpAspect = _cursor.getString(12);
                        }
                        final String _tmpParentMsgId;
                        if (_cursor.isNull(13)) {
                            _tmpParentMsgId = null;
                        } else {
                            _tmpParentMsgId = _cursor.getString(13);
                        }
                        final Integer _tmpDownloadStatus;
                        if (_cursor.isNull(14)) {
                            _tmpDownloadStatus = null;
                        } else {
                            _tmpDownloadStatus = _cursor.getInt(14);
                        }
                        // Constructor arguments follow the column order; swapping two String
                        // fields would still compile but put values in the wrong fields.
                        _item = new Message(_tmpMsgid,_tmpServmsgid,_tmpChatid,_tmpMymessage,_tmpSenderid,_tmpReceiverid,_tmpDeliverystatus,_tmpMsgtype,_tmpTime,_tmpDeliverytime,_tmpReadtimetext,_tmpThumbnail,_tmpAspect,_tmpParentMsgId,_tmpDownloadStatus);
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
     * Looks up one message by its server id and resumes with null when no row has it.
     */
    @Override
    public Object getMessageByServerId(final String id, Continuation<? super Message> $completion) {
        // If several rows share the servmsgid, only the first row the cursor yields is returned,
        // and without ORDER BY that row is not fixed.
        final String _sql = "SELECT * FROM messages WHERE servmsgid=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Message>() {
            @Override
            public Message call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfMsgid = CursorUtil.getColumnIndexOrThrow(_cursor, "msgid");
                    final int _cursorIndexOfServmsgid = CursorUtil.getColumnIndexOrThrow(_cursor, "servmsgid");
                    final int _cursorIndexOfChatid = CursorUtil.getColumnIndexOrThrow(_cursor, "chatid");
                    final int _cursorIndexOfMymessage = CursorUtil.getColumnIndexOrThrow(_cursor, "mymessage");
                    final int _cursorIndexOfSenderid = CursorUtil.getColumnIndexOrThrow(_cursor, "senderid");
                    final int _cursorIndexOfReceiverid = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverid");
                    final int _cursorIndexOfDeliverystatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliverystatus");
                    final int _cursorIndexOfMsgtype = CursorUtil.getColumnIndexOrThrow(_cursor, "msgtype");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfDeliverytime = CursorUtil.getColumnIndexOrThrow(_cursor, "deliverytime");
                    final int _cursorIndexOfReadtimetext = CursorUtil.getColumnIndexOrThrow(_cursor, "readtimetext");
                    final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
                    final int _cursorIndexOfAspect = CursorUtil.getColumnIndexOrThrow(_cursor, "aspect");
                    final int _cursorIndexOfParentMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentMsgId");
                    final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
                    final Message _result;
                    // moveToFirst is false for an empty result, which leads to the null result
                    // below.
                    if (_cursor.moveToFirst()) {
                        final int _tmpMsgid;
                        _tmpMsgid = _cursor.getInt(_cursorIndexOfMsgid);
                        final String _tmpServmsgid;
                        if (_cursor.isNull(_cursorIndexOfServmsgid)) {
                            _tmpServmsgid = null;
                        } else {
                            _tmpServmsgid = _cursor.getString(_cursorIndexOfServmsgid);
                        }
                        final String _tmpChatid;
                        if (_cursor.isNull(_cursorIndexOfChatid)) {
                            _tmpChatid = null;
                        } else {
                            _tmpChatid = _cursor.getString(_cursorIndexOfChatid);
                        }
                        final String _tmpMymessage;
                        if (_cursor.isNull(_cursorIndexOfMymessage)) {
                            _tmpMymessage = null;
                        } else {
                            _tmpMymessage = _cursor.getString(_cursorIndexOfMymessage);
                        }
                        final String _tmpSenderid;
                        if (_cursor.isNull(_cursorIndexOfSenderid)) {
                            _tmpSenderid = null;
                        } else {
                            _tmpSenderid = _cursor.getString(_cursorIndexOfSenderid);
                        }
                        final String _tmpReceiverid;
                        if (_cursor.isNull(_cursorIndexOfReceiverid)) {
                            _tmpReceiverid = null;
                        } else {
                            _tmpReceiverid = _cursor.getString(_cursorIndexOfReceiverid);
                        }
                        final String _tmpDeliverystatus;
                        if (_cursor.isNull(_cursorIndexOfDeliverystatus)) {
                            _tmpDeliverystatus = null;
                        } else {
                            _tmpDeliverystatus = _cursor.getString(_cursorIndexOfDeliverystatus);
                        }
                        final String _tmpMsgtype;
                        if (_cursor.isNull(_cursorIndexOfMsgtype)) {
                            _tmpMsgtype = null;
                        } else {
                            _tmpMsgtype = _cursor.getString(_cursorIndexOfMsgtype);
                        }
                        final String _tmpTime;
                        if (_cursor.isNull(_cursorIndexOfTime)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getString(_cursorIndexOfTime);
                        }
                        final String _tmpDeliverytime;
                        if (_cursor.isNull(_cursorIndexOfDeliverytime)) {
                            _tmpDeliverytime = null;
                        } else {
                            _tmpDeliverytime = _cursor.getString(_cursorIndexOfDeliverytime);
                        }
                        final String _tmpReadtimetext;
                        if (_cursor.isNull(_cursorIndexOfReadtimetext)) {
                            _tmpReadtimetext = null;
                        } else {
                            _tmpReadtimetext = _cursor.getString(_cursorIndexOfReadtimetext);
                        }
                        final String _tmpThumbnail;
                        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
                            _tmpThumbnail = null;
                        } else {
                            _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
                        }
                        final String _tmpAspect;
                        if (_cursor.isNull(_cursorIndexOfAspect)) {
                            _tmpAspect = null;
                        } else {
                            _tmpAspect = _cursor.getString(_cursorIndexOfAspect);
                        }
                        final String _tmpParentMsgId;
                        if (_cursor.isNull(_cursorIndexOfParentMsgId)) {
                            _tmpParentMsgId = null;
                        } else {
                            _tmpParentMsgId = _cursor.getString(_cursorIndexOfParentMsgId);
                        }
                        final Integer _tmpDownloadStatus;
                        if (_cursor.isNull(_cursorIndexOfDownloadStatus)) {
                            _tmpDownloadStatus = null;
                        } else {
                            _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
                        }
                        _result = new Message(_tmpMsgid,_tmpServmsgid,_tmpChatid,_tmpMymessage,_tmpSenderid,_tmpReceiverid,_tmpDeliverystatus,_tmpMsgtype,_tmpTime,_tmpDeliverytime,_tmpReadtimetext,_tmpThumbnail,_tmpAspect,_tmpParentMsgId,_tmpDownloadStatus);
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
     * No custom type converters are required, because every column maps to String, int or Integer.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Fills the values of _map in place: each key is a servmsgid, and the Message whose servmsgid
     * equals it replaces the null placeholder. Keys with no matching row keep their current value,
     * and the map's key set is never changed.
     */
    private void __fillMessagesByServerId(final ArrayMap<String, Message> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        // An empty key set would produce the invalid SQL `IN ()`, so the method returns before
        // building any query.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // SQLite caps the number of bound parameters, so large key sets are loaded in chunks
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Chunk map sized for one batch; with MAX_BIND_PARAMETER_CNT at 999 and 2100 keys, the
            // batches hold 999, 999 and 102 keys.
            ArrayMap<String, Message> _tmpInnerMap = new ArrayMap<String, Message>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            // Walks _map by index, so keys enter the chunks in the map's own order.
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
                _mapIndex++;
                _tmpIndex++;
                // A full chunk is filled by a recursive call, which is now within the limit and
                // takes the direct query path; its results are then copied back into _map before a
                // fresh chunk starts.
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    __fillMessagesByServerId(_tmpInnerMap);
                    // putAll overwrites the null placeholders in _map with the chunk's results;
                    // keys whose chunk query found nothing are written back as null.
                    _map.putAll((java.util.Map<String, Message>) _tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<String, Message>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            // Flushes the final partial chunk; for 2100 keys these are the 102 left after two full
            // chunks.
            if (_tmpIndex > 0) {
                __fillMessagesByServerId(_tmpInnerMap);
                _map.putAll((java.util.Map<String, Message>) _tmpInnerMap);
            }
            // Returns here so the oversized map is never sent as one query.
            return;
        }
        // The SELECT lists the fifteen columns in a fixed order, which the hard-coded indexes 0 to
        // 14 below depend on.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("`msgid`");
        _stringBuilder.append(",");
        _stringBuilder.append("`servmsgid`");
        _stringBuilder.append(",");
        _stringBuilder.append("`chatid`");
        _stringBuilder.append(",");
        _stringBuilder.append("`mymessage`");
        _stringBuilder.append(",");
        _stringBuilder.append("`senderid`");
        _stringBuilder.append(",");
        _stringBuilder.append("`receiverid`");
        _stringBuilder.append(",");
        _stringBuilder.append("`deliverystatus`");
        _stringBuilder.append(",");
        _stringBuilder.append("`msgtype`");
        _stringBuilder.append(",");
        _stringBuilder.append("`time`");
        _stringBuilder.append(",");
        _stringBuilder.append("`deliverytime`");
        _stringBuilder.append(",");
        _stringBuilder.append("`readtimetext`");
        _stringBuilder.append(",");
        _stringBuilder.append("`thumbnail`");
        _stringBuilder.append(",");
        _stringBuilder.append("`aspect`");
        _stringBuilder.append(",");
        _stringBuilder.append("`parentMsgId`");
        _stringBuilder.append(",");
        _stringBuilder.append("`downloadStatus`");
        // Parents are matched on servmsgid, so the parentMsgId values used as keys must hold
        // server ids, not local msgid values.
        _stringBuilder.append(" FROM `messages` WHERE `servmsgid` IN (");
        final int _inputSize = __mapKeySet.size();
        // appendPlaceholders writes one ? per key, separated by commas; for three keys the clause
        // becomes IN (?,?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // One bound argument per key; the statement has no other parameters.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Keys are bound in the key set's iteration order; the order does not matter, because
        // results are matched back by servmsgid value, not by position.
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Runs directly on __db without opening its own transaction, so when called from
        // getChatMessagesPage it shares the caller's open transaction on the same thread.
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            // The key column is looked up by name; if it is absent, the early return leaves the
            // map unchanged.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "servmsgid");
            if (_itemKeyIndex == -1) {
                return;
            }
            // Positions follow the SELECT list built above, so no name lookups are needed.
            final int _cursorIndexOfMsgid = 0;
            final int _cursorIndexOfServmsgid = 1;
            final int _cursorIndexOfChatid = 2;
            final int _cursorIndexOfMymessage = 3;
            final int _cursorIndexOfSenderid = 4;
            final int _cursorIndexOfReceiverid = 5;
            final int _cursorIndexOfDeliverystatus = 6;
            final int _cursorIndexOfMsgtype = 7;
            final int _cursorIndexOfTime = 8;
            final int _cursorIndexOfDeliverytime = 9;
            final int _cursorIndexOfReadtimetext = 10;
            final int _cursorIndexOfThumbnail = 11;
            final int _cursorIndexOfAspect = 12;
            final int _cursorIndexOfParentMsgId = 13;
            final int _cursorIndexOfDownloadStatus = 14;
            while (_cursor.moveToNext()) {
                // A row with a NULL servmsgid cannot match any key and is skipped.
                if (_cursor.isNull(_itemKeyIndex)) {
                  continue;
                }
                final String _tmpKey = _cursor.getString(_itemKeyIndex);
                // Only keys already in _map are filled, so the key set never grows; if two rows
                // share a servmsgid, the later row overwrites the earlier one.
                if (_map.containsKey(_tmpKey)) {
                    final Message _item_1;
                    final int _tmpMsgid;
                    _tmpMsgid = _cursor.getInt(_cursorIndexOfMsgid);
                    final String _tmpServmsgid;
                    if (_cursor.isNull(_cursorIndexOfServmsgid)) {
                        _tmpServmsgid = null;
                    } else {
                        _tmpServmsgid = _cursor.getString(_cursorIndexOfServmsgid);
                    }
                    final String _tmpChatid;
                    if (_cursor.isNull(_cursorIndexOfChatid)) {
                        _tmpChatid = null;
                    } else {
                        _tmpChatid = _cursor.getString(_cursorIndexOfChatid);
                    }
                    final String _tmpMymessage;
                    if (_cursor.isNull(_cursorIndexOfMymessage)) {
                        _tmpMymessage = null;
                    } else {
                        _tmpMymessage = _cursor.getString(_cursorIndexOfMymessage);
                    }
                    final String _tmpSenderid;
                    if (_cursor.isNull(_cursorIndexOfSenderid)) {
                        _tmpSenderid = null;
                    } else {
                        _tmpSenderid = _cursor.getString(_cursorIndexOfSenderid);
                    }
                    final String _tmpReceiverid;
                    if (_cursor.isNull(_cursorIndexOfReceiverid)) {
                        _tmpReceiverid = null;
                    } else {
                        _tmpReceiverid = _cursor.getString(_cursorIndexOfReceiverid);
                    }
                    final String _tmpDeliverystatus;
                    if (_cursor.isNull(_cursorIndexOfDeliverystatus)) {
                        _tmpDeliverystatus = null;
                    } else {
                        _tmpDeliverystatus = _cursor.getString(_cursorIndexOfDeliverystatus);
                    }
                    final String _tmpMsgtype;
                    if (_cursor.isNull(_cursorIndexOfMsgtype)) {
                        _tmpMsgtype = null;
                    } else {
                        _tmpMsgtype = _cursor.getString(_cursorIndexOfMsgtype);
                    }
                    final String _tmpTime;
                    if (_cursor.isNull(_cursorIndexOfTime)) {
                        _tmpTime = null;
                    } else {
                        _tmpTime = _cursor.getString(_cursorIndexOfTime);
                    }
                    final String _tmpDeliverytime;
                    if (_cursor.isNull(_cursorIndexOfDeliverytime)) {
                        _tmpDeliverytime = null;
                    } else {
                        _tmpDeliverytime = _cursor.getString(_cursorIndexOfDeliverytime);
                    }
                    final String _tmpReadtimetext;
                    if (_cursor.isNull(_cursorIndexOfReadtimetext)) {
                        _tmpReadtimetext = null;
                    } else {
                        _tmpReadtimetext = _cursor.getString(_cursorIndexOfReadtimetext);
                    }
                    final String _tmpThumbnail;
                    if (_cursor.isNull(_cursorIndexOfThumbnail)) {
                        _tmpThumbnail = null;
                    } else {
                        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
                    }
                    final String _tmpAspect;
                    if (_cursor.isNull(_cursorIndexOfAspect)) {
                        _tmpAspect = null;
                    } else {
                        _tmpAspect = _cursor.getString(_cursorIndexOfAspect);
                    }
                    final String _tmpParentMsgId;
                    if (_cursor.isNull(_cursorIndexOfParentMsgId)) {
                        _tmpParentMsgId = null;
                    } else {
                        _tmpParentMsgId = _cursor.getString(_cursorIndexOfParentMsgId);
                    }
                    final Integer _tmpDownloadStatus;
                    if (_cursor.isNull(_cursorIndexOfDownloadStatus)) {
                        _tmpDownloadStatus = null;
                    } else {
                        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
                    }
                    _item_1 = new Message(_tmpMsgid,_tmpServmsgid,_tmpChatid,_tmpMymessage,_tmpSenderid,_tmpReceiverid,_tmpDeliverystatus,_tmpMsgtype,_tmpTime,_tmpDeliverytime,_tmpReadtimetext,_tmpThumbnail,_tmpAspect,_tmpParentMsgId,_tmpDownloadStatus);
                    _map.put(_tmpKey, _item_1);
                }
            }
        } finally {
            // Closed in finally, including on the early return when the key column is missing.
            _cursor.close();
        }
    }
}
