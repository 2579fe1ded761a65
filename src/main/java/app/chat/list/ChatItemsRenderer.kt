/*
 * Draws the chat list as a paged Compose list: PagedList.showPagedList gets the loaded items and
 * the loadMore callback, and chatRow draws each item. A row counts as selected when the item is in
 * selections, and checkboxes show while selectionMode is true, so the caller's state drives both.
 * Taps and long presses go back to the caller's onClick and onLongClick, and the renderer changes
 * no state itself.
 */
package app.chat.list

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.combinedClickable
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.chat.model.ChatListItem
import app.ui.widgets.GreyDivider
import app.ui.widgets.PagedList
import com.solodating.R

/** The chat list of MainActivity: pages come in through loadMore, a tap goes to onClick, selected chats are marked. */
object ChatItemsRenderer {
    /** onLongClick: a long press on a chat (the chats tab selects it); onB: a further action that no caller gives yet. */
    @Composable
    fun renderChatList(
        pages: List<ChatListItem>,
        selections: List<ChatListItem>,
        selectionMode: MutableState<Boolean>,
        onClick: (ChatListItem) -> Unit,
        onLongClick: (ChatListItem) -> Unit,
        onB: () -> Unit,
        loadMore: (Int) -> Unit
    ) {
        // The in check uses the items' equals, so a chat is marked whenever an equal item is in
        // selections.
        PagedList.showPagedList(pages, loadMore) { item ->
            chatRow(item, item in selections, selectionMode.value, onClick, onLongClick)
        }
    }

    // an unrevealed chat shows its number, as ChatListAdapter does
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    private fun chatRow(item: ChatListItem, selected: Boolean, selectionMode: Boolean, onClick: (ChatListItem) -> Unit, onLongClick: (ChatListItem) -> Unit) {
        val background = if (selected) colorResource(R.color.item_unread_notification) else Color.Transparent
        // Tells accessibility services whether the row is selected, matching the highlight.
        val rowModifier = Modifier.fillMaxWidth().background(background).semantics { this.selected = selected }
        // The whole row is the target: a long press calls onLongClick and a plain tap calls
        // onClick.
        Column(rowModifier.combinedClickable(onLongClick = { onLongClick(item) }) { onClick(item) }) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The checkbox calls onClick just as a tap on the row does, so both take the same
                // path.
                if (selectionMode) Checkbox(selected, { onClick(item) })
                Column(Modifier.weight(1f).padding(start = 8.dp)) {
                    // For example, servChatId 42 shows "Solo #42" until the chat is revealed.
                    Text(if (item.isRevealed()) item.username.orEmpty() else String.format("Solo #%s", item.servChatId))
                    Text(item.lastMessage, color = Color.Gray, maxLines = 1)
                }
                if (item.numnotifications > 0) Text(item.numnotifications.toString(), color = colorResource(R.color.solo_color))
                // time is read as epoch milliseconds, and a time that is not a number makes toLong
                // throw NumberFormatException here.
                if (item.time.isNotEmpty()) RelativeTimeText(item.time.toLong())
            }
            GreyDivider.showDivider()
        }
    }
}
