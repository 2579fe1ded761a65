package app.chat.mapper

import app.chat.entity.Notification2
import app.chat.model.ChatItem
import app.util2.femaleAvatarFor
import app.util2.maleAvatarFor

object RecordMapper {
    /** A stored notification as the list shows it, the user named by the request's number until revealed, with a male or female avatar picked by it. */
    fun toChatItem(notification: Notification2, isMale: Boolean): ChatItem = ChatItem(
        id = notification.notiId,
        requestId = notification.servdatereqid,
        type = notification.notitype,
        readState = notification.readstatus.toIntOrNull() ?: 0,
        time = notification.datetime,
        userName = notification.servdatereqid,
        avatar = if (isMale) maleAvatarFor(notification.servdatereqid) else femaleAvatarFor(notification.servdatereqid),
    )
}
