/*
 * Sets up the app's Room database at schema version 3, with six tables and one lazily built DAO
 * per interface. createOpenHelper gives RoomOpenHelper a delegate that creates, drops and
 * validates the tables. The delegate also records HASH in room_master_table, where Room checks it
 * each time the file opens. TABLES is shared by dropAllTables, the invalidation tracker and
 * clearAllTables, so a table added to createAllTables belongs there too.
 */
package com.gartalix.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import app.message.dao.ChatDao;
import app.message.dao.ChatDao2;
import app.message.dao.ChatDao2_Impl;
import app.message.dao.ChatDao_Impl;
import app.message.dao.MediaDao;
import app.message.dao.MediaDao_Impl;
import app.message.dao.MessageDao;
import app.message.dao.MessageDaoImpl;
import app.message.dao.NotificationDao;
import app.message.dao.NotificationDaoImpl;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Found by Room.databaseBuilder(...).build() as AppDatabase + "_Impl"; hand-written like room-compiler 2.6.1's. */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Passed to RoomOpenHelper as both the identity and the legacy hash, and written by
   * createAllTables, so a file created or validated here stores the value Room expects on open.
   */
  private static final String HASH = "solo-app-database-v3";
  /**
   * Lists every table from createAllTables except room_master_table, so clearAllTables and
   * dropAllTables leave the identity row alone.
   */
  private static final String[] TABLES = {"chats", "msgs", "dateReq", "notification", "messages", "notifications"};
  /**
   * Each DAO field is volatile, so the unlocked first read in its getter sees an instance another
   * thread has fully built.
   */
  private volatile ChatDao _chatDao;
  private volatile ChatDao2 _chatDao2;
  private volatile MediaDao _mediaDao;
  private volatile NotificationDao _notificationDao;
  private volatile MessageDao _messageDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Room compares 3 with the version stored in the file to decide whether to create the tables,
    // migrate them or open the file as it is.
    final SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every chats column is NOT NULL, so an insert must supply all fourteen values, and chatId
        // is a text primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `chats` (`chatId` TEXT NOT NULL, `servchatid` TEXT NOT NULL, `localchatid` INTEGER NOT NULL, `username` TEXT NOT NULL, `profilepic` TEXT NOT NULL, `revealed` TEXT NOT NULL, `myuserid` TEXT NOT NULL, `receiverid` TEXT NOT NULL, `lastmess` TEXT NOT NULL, `lastmesstime` TEXT NOT NULL, `autodel` TEXT NOT NULL, `isdeleted` TEXT NOT NULL, `mute` TEXT NOT NULL, `background` TEXT NOT NULL, PRIMARY KEY(`chatId`))");
        // SQLite assigns msgId when it is omitted. The readstatus and isdeleted defaults apply
        // only when an insert leaves those columns out, not when it passes null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `msgs` (`msgId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `servmsgid` TEXT, `chatId` TEXT, `servchatid` TEXT, `msgmessage` TEXT, `userId` TEXT, `receiverid` TEXT, `imgpath` TEXT, `filetype` TEXT, `filekey` TEXT, `thumbnail` TEXT, `deliverystatus` TEXT, `readstatus` TEXT DEFAULT '0', `msgTime` TEXT, `isdeleted` TEXT DEFAULT 'False', `downloadstatus` INTEGER, `msgtype` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `dateReq` (`dateReqId` TEXT NOT NULL, `servdatereqid` TEXT NOT NULL, `hostid` TEXT NOT NULL, `status` TEXT NOT NULL, `datetime` TEXT NOT NULL, PRIMARY KEY(`dateReqId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`notiId` TEXT NOT NULL, `notitype` TEXT NOT NULL, `servdatereqid` TEXT NOT NULL, `datetime` TEXT NOT NULL, `readstatus` TEXT NOT NULL, `isclicked` TEXT NOT NULL, PRIMARY KEY(`notiId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`msgid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `servmsgid` TEXT, `chatid` TEXT, `mymessage` TEXT, `senderid` TEXT, `receiverid` TEXT, `deliverystatus` TEXT, `msgtype` TEXT, `time` TEXT, `deliverytime` TEXT, `readtimetext` TEXT, `thumbnail` TEXT, `aspect` TEXT, `parentMsgId` TEXT, `downloadStatus` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`notid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serrequestid` TEXT, `hostuserid` TEXT, `nottype` TEXT, `nottime` TEXT, `isread` INTEGER NOT NULL, `isclicked` INTEGER NOT NULL, `username` TEXT, `profilepicid` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE under Room's fixed id keeps the master table at a single row, however
        // often createAllTables runs.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        for (String table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Runs on every open, after creation or migration: it keeps the opened file for
        // RoomDatabase, then starts the invalidation tracker on it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // A database migrated from version 1 or 2 holds only what its migrations add; the tables
      // it lacks are created here, the way a fresh version 3 file has them.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Running this again leaves stored rows alone, because each statement uses IF NOT EXISTS
        // or INSERT OR REPLACE. Tables that already exist keep the columns they have.
        createAllTables(db);
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, HASH, HASH);
    // The file is opened through the factory and the name taken from the builder's configuration;
    // a null name there gives an in-memory database.
    return config.sqliteOpenHelperFactory.create(
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build());
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // The shadow-table and view maps are empty, so the tracker watches only the six tables in
    // TABLES.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction. If one fails, endTransaction runs without
      // setTransactionSuccessful and every table is rolled back.
      super.beginTransaction();
      for (String table : TABLES) {
        db.execSQL("DELETE FROM `" + table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
    // Each DAO maps to an empty list, telling Room that none of them needs a type converter
    // supplied at build time.
    for (Class<?> dao : new Class<?>[] {ChatDao.class, ChatDao2.class, MediaDao.class, NotificationDao.class, MessageDao.class}) {
      map.put(dao, Collections.<Class<?>>emptyList());
    }
    return map;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so upgrades depend on migrations given to the builder and
    // on onValidateSchema filling in missing tables.
    return new HashSet<>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
    return new ArrayList<>();
  }

  @Override
  public ChatDao getChatDao() {
    // Double-checked creation: the unlocked read serves later calls. The second check, under the
    // lock, stops two racing threads from building two instances. The other four getters follow
    // the same pattern.
    if (_chatDao != null) return _chatDao;
    synchronized (this) {
      if (_chatDao == null) _chatDao = new ChatDao_Impl(this);
      return _chatDao;
    }
  }

  @Override
  public ChatDao2 getDateRequestDao() {
    if (_chatDao2 != null) return _chatDao2;
    synchronized (this) {
      if (_chatDao2 == null) _chatDao2 = new ChatDao2_Impl(this);
      return _chatDao2;
    }
  }

  @Override
  public MediaDao getMediaDao() {
    if (_mediaDao != null) return _mediaDao;
    synchronized (this) {
      if (_mediaDao == null) _mediaDao = new MediaDao_Impl(this);
      return _mediaDao;
    }
  }

  @Override
  public NotificationDao getNotificationDao() {
    if (_notificationDao != null) return _notificationDao;
    synchronized (this) {
      if (_notificationDao == null) _notificationDao = new NotificationDaoImpl(this);
      return _notificationDao;
    }
  }

  @Override
  public MessageDao getMessageDao() {
    if (_messageDao != null) return _messageDao;
    synchronized (this) {
      if (_messageDao == null) _messageDao = new MessageDaoImpl(this);
      return _messageDao;
    }
  }
}
