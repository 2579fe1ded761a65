/*
 * Runs DAO work on a Room database. Statements and insertion adapters are built from SQL strings,
 * bindArgs fills their placeholders, and the execute functions run writes inside a transaction and
 * reads through a cursor via CoroutinesRoom. The Cursor extensions turn results into lists, rows,
 * counts or column values inside executeQuery's read lambda.
 */
package app.message.dao

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

// The steps that room-compiler 2.6.1 writes into each generated DAO, shared by the hand-written
// *_Impl classes (room-compiler can't run in this build).

internal fun sharedStatement(db: RoomDatabase, sql: String): SharedSQLiteStatement =
    object : SharedSQLiteStatement(db) {
        override fun createQuery(): String = sql
    }

internal fun <T> insertionAdapter(db: RoomDatabase, sql: String, values: (T) -> Array<Any?>) =
    object : EntityInsertionAdapter<T>(db) {
        override fun createQuery(): String = sql
        override fun bind(statement: SupportSQLiteStatement, entity: T) = bindArgs(statement, values(entity))
    }

/** Binds args to ?1, ?2, ...: null, String or a whole number. */
internal fun bindArgs(statement: SupportSQLiteProgram, args: Array<out Any?>) = args.forEachIndexed { i, arg ->
    when (arg) {
        // SQLite parameters are 1-based, so array index 0 binds ?1. Anything else must be a
        // Number: an Int status 3 binds as 3L, and a Boolean would throw ClassCastException.
        null -> statement.bindNull(i + 1)
        is String -> statement.bindString(i + 1, arg)
        else -> statement.bindLong(i + 1, (arg as Number).toLong())
    }
}

internal suspend fun <T> executeInsert(db: RoomDatabase, adapter: EntityInsertionAdapter<T>, entity: T): Long =
    CoroutinesRoom.execute(db, true, Callable {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the insert back.
        db.beginTransaction()
        try {
            adapter.insertAndReturnId(entity).also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    })

internal suspend fun executeUpdate(db: RoomDatabase, statement: SharedSQLiteStatement, vararg args: Any?) {
    CoroutinesRoom.execute(db, true, Callable {
        val stmt = statement.acquire()
        // Binding happens before the transaction opens. The outer finally returns the statement
        // even when the update fails.
        bindArgs(stmt, args)
        try {
            db.beginTransaction()
            try {
                // The number of changed rows is discarded.
                stmt.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            statement.release(stmt)
        }
    })
}

internal suspend fun <R> executeQuery(db: RoomDatabase, sql: String, vararg args: Any?, read: (Cursor) -> R): R {
    val statement = RoomSQLiteQuery.acquire(sql, args.size)
    bindArgs(statement, args)
    return CoroutinesRoom.execute(db, false, createCancellationSignal(), Callable {
        // The cursor is closed and the query released in finally, so read must copy what it needs
        // out of the cursor before returning and must never return the cursor itself.
        val cursor = query(db, statement, false, null)
        try {
            read(cursor)
        } finally {
            cursor.close()
            statement.release()
        }
    })
}

/**
 * The list is presized to the row count, and moveToNext from the starting position visits each row
 * once.
 */
internal fun <T> Cursor.rows(row: (Cursor) -> T): List<T> = ArrayList<T>(count).also { while (moveToNext()) it.add(row(this)) }

internal fun <T> Cursor.firstRow(row: (Cursor) -> T): T? = if (moveToFirst()) row(this) else null

/**
 * Returns null when there is no row or the first column is NULL.
 */
internal fun Cursor.firstInt(): Int? = if (moveToFirst() && !isNull(0)) getInt(0) else null

internal fun Cursor.text(column: String): String? = getColumnIndexOrThrow(this, column).let { if (isNull(it)) null else getString(it) }

internal fun Cursor.int(column: String): Int? = getColumnIndexOrThrow(this, column).let { if (isNull(it)) null else getInt(it) }
