/*
 * Room database with one file per user, named from the user id stored in PreferenceStore.
 * getDatabase builds it lazily and caches one shared instance. clearDatabase closes that instance
 * and deletes its file, so the next getDatabase builds a new one. Upgrades from version 1 or 2 use
 * the listed migrations; any other version gap recreates the schema and drops its data.
 */
package com.gartalix.room

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Database
import androidx.room.Room.databaseBuilder
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import app.message.dao.ChatDao
import app.message.dao.ChatDao2
import app.message.dao.MediaDao
import app.message.dao.MessageDao
import app.message.dao.NotificationDao
import app.chat.entity.ChatEntity
import app.chat.entity.DateRequest
import app.chat.entity.Message
import app.chat.entity.Notification2
import app.prefs.PreferenceStore
import app.util2.AppConstants
import java.io.File

/**
 * room-compiler can't run in this build: AppDatabase_Impl and the DAOs' *_Impl classes are written by
 * hand. MediaDao keeps its Message rows in `msgs`, which has no entity class of its own.
 */
@Database(
    entities = [ChatEntity::class, Message::class, DateRequest::class, Notification2::class, model.Notification2::class],
    version = 3,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract val chatDao: ChatDao
    abstract val dateRequestDao: ChatDao2
    abstract val mediaDao: MediaDao
    abstract val notificationDao: NotificationDao
    abstract val messageDao: MessageDao

    companion object {
        @Volatile
        private var Instance: AppDatabase? = null

        /**
         * The fast path skips the lock. The check is repeated inside the lock so that two threads
         * racing on the first call build only one database.
         */
        fun getDatabase(context: Context): AppDatabase {
            Instance?.let { return it }
            synchronized(this) {
                var instance = Instance

                if (instance == null) {
                    instance = buildDatabase(context)
                    Instance = instance
                }
                return instance
            }
        }

        /**
         * This only drops the cached reference. The next getDatabase call builds again and
         * re-reads the user id.
         */
        fun clearInstance() {
            Instance = null
        }

        /** Closes the open user's database and deletes its file. */
        fun clearDatabase() {
            synchronized(this) {
                val instance = Instance ?: return
                val path = instance.openHelper.databaseName
                instance.close()
                Instance = null
                // deleteDatabase also removes the file's journal, WAL and shared-memory side
                // files.
                if (path != null) SQLiteDatabase.deleteDatabase(File(path))
            }
        }

        private fun buildDatabase(context: Context): AppDatabase {
            val userId: String = PreferenceStore(context).getUserId()
            // For example, user id 42 gives databaseDir + "Solo42.db".
            return databaseBuilder(context, AppDatabase::class.java, AppConstants.databaseDir + "Solo$userId.db")
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                .fallbackToDestructiveMigration()
                .build()
        }

        /**Migrate from:
        Version 1
        to
        Version 2 */
        val MIGRATION_1_2 = Migration(1, 2, MigrationV1ToV2::migrate)
        /**
         * Room chains these migrations, so a version 1 file runs MIGRATION_1_2 and then
         * MIGRATION_2_3.
         */
        val MIGRATION_2_3 = Migration(2, 3, MigrationV2ToV3::migrate)
    }
}
