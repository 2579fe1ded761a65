/*
 * Builds the Compose rows of a notification list from chat items, branching throughout on the
 * string type code. notificationItem tints unread rows, makes some types tappable, draws the card,
 * adds accept or reveal buttons for some types, and ends with a divider. notificationCard puts the
 * avatar beside notificationContent, which renders the HTML from buildMessageHtml and a relative
 * time. Nothing here holds state: taps are passed to the caller's callbacks along with the
 * notification.
 */
package app.chat.list

import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.chat.model.ChatItem as Notification
import app.ui.widgets.GreyDivider
import app.ui.widgets.ImageDisplay
import com.solodating.R

@Composable
fun showConfirmButtons(
    columnScope: ColumnScope,
    notification: Notification,
    onPositiveButtonClicked: (Notification) -> Unit,
    onNegativeButtonClicked: (Notification) -> Unit
) {
    // Modifier.align(Alignment.End) exists only inside ColumnScope, so the caller's scope is
    // passed in explicitly to push the button row to the right edge of the parent column.
    val modifier = with(columnScope) { Modifier.align(Alignment.End) }
    Row(modifier) {
    // The negative button's content is a shared value, while the positive button's label below
    // depends on the type.
    TextButton(
        { onNegativeButtonClicked(notification) },
        content = NotificationSingletons.negativeButtonContent
    )
    Spacer(
        Modifier.padding(start = 4.dp, end = 4.dp)
    )
    TextButton(
        { onPositiveButtonClicked(notification) },
        Modifier.padding(end = 8.dp)
    ) {
                val labelRes: Int
                // Type "0" gets the accept label, and every other type gets reveal;
                // notificationItem only shows these buttons for types "0" and "3".
                if (notification.type == "0") {
                    labelRes = R.string.accept
                } else {
                    labelRes = R.string.reveal
                }
                Text(stringResource(labelRes), color = colorResource(R.color.solo_color))
    }
    }
}

@Composable
fun notificationItem(
    notification: Notification,
    onItemClicked: (Notification) -> Unit,
    onPositiveButtonClicked: (Notification) -> Unit,
    onNegativeButtonClicked: (Notification) -> Unit
) {
    val modifier: Modifier
    // Only readState 0 gets the unread background; any other value leaves the row untinted.
    modifier = if (notification.readState == 0) {
        Modifier.background(colorResource(R.color.item_unread_notification))
    } else {
        Modifier
    }

    val clickableTypes = listOf("0", "1", "2")

    // Only types "0", "1" and "2" respond to taps on the whole row; "3", "-1", "-2" and unknown
    // types do not.
    val itemModifier = if (notification.type in clickableTypes) {
        modifier.clickable { onItemClicked(notification) }
    } else {
        modifier
    }

    Column(itemModifier) {
    notificationCard(notification)
    // Types "0" and "3" get the button row, so a type "3" row has buttons but no row click.
    when (notification.type) {
        "0", "3" -> {
            showConfirmButtons(
                this,
                notification,
                onPositiveButtonClicked,
                onNegativeButtonClicked
            )
        }
        else -> {
        }
    }

    GreyDivider.showDivider(
        Modifier.padding(top = 4.dp)
    )
    }
}

@Composable
fun notificationContent(
    rowScope: RowScope,
    notification: Notification
) {
    val htmlText = buildMessageHtml(notification)
    HtmlText(
        htmlText,
        with(rowScope) {
            // The padding is 8dp on the start, top and end and 4dp on the bottom, and weight 0.7
            // gives the text its share of the width left over after the avatar.
            Modifier.padding(
                8.dp,
                8.dp,
                8.dp,
                4.dp
            ).weight(0.7f)
        }
    )
    // It is called on rowScope so the time sits in the same row as the message.
    rowScope.RelativeTimeText(notification.time.toLong())
}

@Composable
fun notificationCard(
    notification: Notification
) {
    val modifier = Modifier
        .padding(
            start = 8.dp,
            top = 8.dp,
            end = 8.dp
        )
    Column(modifier) {
    val rowModifier = Modifier.fillMaxWidth()
    Row(rowModifier) {
    // The RowScope is kept in a variable so that the avatar can be centred vertically and
    // notificationContent can apply weight.
    val rowScope: RowScope = this
    val avatar = notification.avatar
    val avatarModifier = with(rowScope) {
        Modifier.size(40.dp).align(Alignment.CenterVertically)
    }
    ImageDisplay
        .showImage(avatar, avatarModifier)
    notificationContent(rowScope, notification)
    }
    }
}



/**
 * htmlEncode turns characters such as < and & into entities, so a user name is shown as text
 * instead of being read as markup.
 */
private fun escapeHtml(text: String?): String = TextUtils.htmlEncode(text.toString())

/**
 * Returns a fixed HTML template for each known type, with the escaped name inserted, and an empty
 * string for any other type. For example, type "2" with the name A&B gives "User A&amp;B has
 * accepted your Date." followed by a line break and "Tap to chat now."
 */
fun buildMessageHtml(notification: Notification): String {
    val userName = escapeHtml(notification.userName)
    return when (notification.type) {
        "-1" -> "<font color='#484848'>Date with User ${userName} will </font>" +
                "<font color='#070707'><b>start soon. </b></font>"
        "-2" -> "<font color='#484848'>Date with User ${userName} is </font>" +
                "<font color='#070707'><b>rejected. </b></font>"
        "0" -> "<font color='#484848'> User ${userName} has asked you for a</font>" +
                "<font color='#070707'><b> DATE? </b></font><br/><font color='#5CB5AF'>Tap to know more.</font>"
        "1" -> "<font color='#484848'>User ${userName} has started</font>" +
                "<font color='#070707'><b> Date </b> </font><font color='#484848'>with you.</font><br/>" +
                "<font color='#5CB5AF'>Tap to chat now.</font>"
        "2" -> "<font color='#484848'>User ${userName} has </font>" +
                "<font color='#070707'><b>accepted </b></font>" +
                "<font color='#484848'>your Date. <br/><font color='#5CB5AF'>Tap to chat now.</font></font>"
        "3" -> "<font color='#484848'>User ${userName} has asked to </font>" +
                "<font color='#070707'><b>reveal identity? </b></font>"
        else -> ""
    }
}
