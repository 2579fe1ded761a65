/*
 * Robolectric tests of AppDatabase's per-user files and of its migration from a version 1 file.
 * openFor drops the open instance and writes the user id into the app's shared preferences, so the
 * next getDatabase call opens that user's file. After each test, clearDatabase closes the instance
 * and deletes its file.
 */
package com.gartalix.room

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import app.chat.entity.ChatEntity
import app.chat.entity.Message
import app.util2.AppConstants
import com.gartalix.App
import com.gartalix.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * Clearing the instance first is what makes getDatabase read the new user id instead of
     * handing back the database already open.
     */
    private fun openFor(userId: String): AppDatabase {
        AppDatabase.clearInstance()
        // as PreferenceStore.setUserId stores it (that also tells Crashlytics, which tests don't start)
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("userid", userId).commit()
        return AppDatabase.getDatabase(app)
    }

    /**
     * Deleting the file after each test means no user's data reaches the next test.
     */
    @After
    fun close() = AppDatabase.clearDatabase()

    @Test
    fun eachUserHasOwnFileAndClearDatabaseDeletesIt() = runBlocking {
        openFor("u1").chatDao.insert(ChatEntity("c1", receiverid = "u1"))
        // Opening u2 switches to a second file, so the chat u1 inserted is not visible there.
        val first = openFor("u2")
        assertNull(first.chatDao.getChat("c1"))
        assertTrue(File(AppConstants.databaseDir, "Solou1.db").isFile)
        assertTrue(File(AppConstants.databaseDir, "Solou2.db").isFile)
        // Only the open database, u2's, is deleted. u1's file and its chat stay, as the last
        // assertion shows.
        AppDatabase.clearDatabase()
        assertFalse(File(AppConstants.databaseDir, "Solou2.db").exists())
        assertEquals("c1", openFor("u1").chatDao.getChat("c1")?.chatId)
    }

    @Test
    fun migratesVersion1FileTo3() = runBlocking {
        // Builds a version 1 file by hand, with only the messages table and one row, s1.
        SQLiteDatabase.openOrCreateDatabase(File(AppConstants.databaseDir, "Solov1.db"), null).apply {
            execSQL("CREATE TABLE messages (msgid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, servmsgid TEXT, chatid TEXT, " +
                "mymessage TEXT, senderid TEXT, receiverid TEXT, deliverystatus TEXT, msgtype TEXT, time TEXT, " +
                "deliverytime TEXT, readtimetext TEXT, parentMsgId TEXT)")
            execSQL("INSERT INTO messages (servmsgid, chatid, mymessage) VALUES ('s1', 'c1', 'old')")
            // This sets SQLite's user_version, which Room reads to choose the migrations that
            // bring the file to 3.
            version = 1
            close()
        }
        val db = openFor("v1")
        assertEquals("old", db.messageDao.getMessageByServerId("s1")?.mymessage)
        // This passes only if the migration added the download status column.
        db.messageDao.updateDownloadStatus("s1", 2)
        // The new message names s1 as the one it replies to, as the repliedMessage check below
        // shows.
        db.messageDao.insertMessage(Message(0, "s2", "c1", "new", "a", "b", "0", "0", "1", null, null, "th", "1.5", "s1", 0))
        val page = db.messageDao.getChatMessagesPage(0, "c1")
        // The page lists the newest message first, s2 before s1.
        assertEquals(listOf("s2", "s1"), page.map { it.message?.servmsgid })
        assertEquals(2, page[1].message?.downloadStatus)
        assertEquals("old", page[0].repliedMessage?.mymessage)
        // the tables version 1 lacked are there too
        db.mediaDao.insert(Message(0, "m1", "c1", "hi", "a", "b", "0", "0", "1", null, null, null, null, null, 0))
        assertEquals("hi", db.mediaDao.getMessageByServerId("m1")?.mymessage)
        assertEquals(3, db.openHelper.readableDatabase.version)
    }
}
