/*
 * Draws a one-dp Material divider in the app's grey line colour, taking a caller modifier for
 * width or spacing.
 */
package app.ui.widgets

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.solodating.R

object GreyDivider {
    @Composable
    fun showDivider(modifier: Modifier = Modifier) {
        Divider(
            modifier = modifier,
            color = colorResource(R.color.greyline),
            thickness = 1.dp
        )
    }
}
