package app.chat2

import android.content.Context
import com.gartalix.room.AppDatabase

/** The chat repository over the signed-in user's database. */
fun openChatRepository(context: Context): ChatRepository =
    AppDatabase.getDatabase(context).run { ChatRepository(mediaDao, chatDao, notificationDao) }
