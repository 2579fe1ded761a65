/*
 * HtmlText bridges to a platform TextView to render html, RelativeTimeText turns a time into a
 * phrase relative to now, and NotificationSingletons keeps one reusable label for a reject button.
 */
package app.chat.list

import android.text.format.DateUtils
import android.widget.TextView
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import com.solodating.R

// the pieces of the notification rows (NotificationUi.kt)

// a TextView showing the html that buildMessageHtml writes
@Composable
fun HtmlText(text: String, modifier: Modifier = Modifier) {
    // The factory makes the TextView once, and update runs again whenever text changes, parsing
    // the html anew.
    AndroidView(
        factory = { TextView(it) },
        modifier = modifier,
        update = { it.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY) }
    )
}

// "5 minutes ago" for an epoch-milliseconds time
@Composable
fun RowScope.RelativeTimeText(time: Long) {
    // The phrase is worked out when the text composes, so it ages only on recomposition; as a
    // RowScope extension it can be called only inside a Row.
    Text(
        text = DateUtils.getRelativeTimeSpanString(time).toString(),
        modifier = Modifier.padding(top = 8.dp, end = 8.dp),
        color = Color.Gray,
        fontSize = 12.sp
    )
}

object NotificationSingletons {
    /**
     * Built once as a value, so every caller shares the same content lambda, a gray reject label.
     */
    val negativeButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.reject), color = Color.Gray)
    }
}
