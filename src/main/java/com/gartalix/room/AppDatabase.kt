package com.gartalix.room

import android.content.Context
import androidx.room.Room.databaseBuilder
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import app.message.dao.ChatDao
import app.message.dao.ChatDao2
import app.message.dao.MediaDao
import app.message.dao.NotificationDao
import prefs.PreferenceStore
import app.util2.AppConstants

abstract class AppDatabase : RoomDatabase() {
    abstract val messageDao: ChatDao
    abstract val chatDao: ChatDao2
    abstract val mediaDao: MediaDao
    abstract val settingsDao: NotificationDao

    companion object {
        @Volatile
        private var Instance: AppDatabase? = null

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

        fun clearInstance() {
            Instance = null
        }

        private fun buildDatabase(context: Context): AppDatabase {
            val userId: String = PreferenceStore(context).userId
            val instance =
                databaseBuilder(context, AppDatabase::class.java, AppConstants.databaseNamePrefix + "Solo$userId.db")
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                    .fallbackToDestructiveMigration()
                    .build()
            return instance
        }

        /**Migrate from:
        Version 1
        to
        Version 2 */
        val MIGRATION_1_2 = Migration(1, 2, MigrationV1ToV2::migrate)
        val MIGRATION_2_3 = Migration(2, 3, MigrationV2ToV3::migrate)
    }
}
