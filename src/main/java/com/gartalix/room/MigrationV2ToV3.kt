/*
 * Adds a nullable integer downloadStatus column to messages for the upgrade from 2 to 3.
 */
package com.gartalix.room

import androidx.sqlite.db.SupportSQLiteDatabase

object MigrationV2ToV3 {
    fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER table messages ADD COLUMN downloadStatus INTEGER")

    }
}
