/*
 * Shows a full-screen illustration while a caller-owned flag is true, picking one of two drawables
 * by the isFemale argument; nothing is drawn while the flag is false.
 */
package app.ui.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.solodating.R
import androidx.compose.ui.layout.ContentScale
import androidx.compose.foundation.layout.fillMaxSize

object EmptyStateView {

    @Composable
    fun showEmptyState(
        showEmptyView: MutableState<Boolean>,
        isFemale: Boolean
    ) {
        // Reading the state's value here subscribes this composable, so flipping the flag
        // elsewhere recomposes it and adds or removes the image.
        if (showEmptyView.value) {
            Image(
                painter = painterResource(
                    if (isFemale) R.drawable.waitinggirl else R.drawable.waitingboy
                ),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        start = 36.dp,
                        end = 36.dp,
                        bottom = 36.dp
                    ),
                contentScale = ContentScale.Fit
            )
        }
    }
}
