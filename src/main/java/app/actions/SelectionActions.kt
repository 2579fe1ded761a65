package app.actions

import android.app.Activity
import androidx.compose.runtime.MutableState
import app.chat.model.ChatListItem
import com.solodating.R

/** After a tap on the chat list: selection mode is on while a chat is selected, and the title counts them. */
fun handleSelection(activity: Activity, selections: List<ChatListItem>, selectionMode: MutableState<Boolean>) {
    selectionMode.value = selections.isNotEmpty()
    activity.title = if (selections.isEmpty()) activity.getString(R.string.app_name) else selections.size.toString()
}
