/*
 * Adds the nullable text columns thumbnail and aspect to messages for the upgrade from version 1
 * to 2.
 */
package com.gartalix.room

import androidx.sqlite.db.SupportSQLiteDatabase

object MigrationV1ToV2 {
    fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER table messages ADD COLUMN thumbnail text")
        database.execSQL("ALTER table messages ADD COLUMN aspect text")
    }
}
