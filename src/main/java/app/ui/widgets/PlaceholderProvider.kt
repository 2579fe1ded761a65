/*
 * Holds one shared empty composable for slots that need content but show nothing.
 */
package app.ui.widgets

import androidx.compose.runtime.Composable

class PlaceholderProvider {
    val placeholder: @Composable () -> Unit = {}

    companion object {
        val shared = PlaceholderProvider()
    }
}
