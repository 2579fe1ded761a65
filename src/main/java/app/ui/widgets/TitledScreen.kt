/*
 * Wraps content in a Scaffold whose red top bar shows the given title in black, with the shared
 * empty placeholder in the navigation icon slot.
 */
package app.ui.widgets

import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.ui.widgets.PlaceholderProvider

object TitledScreen {
    @Composable
    fun showTitledScreen(
        title: String,
        content: @Composable () -> Unit
    ) {
        // The content lambda receives the Scaffold's padding but does not pass it on to content.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = title
                        )
                    },
                    navigationIcon = PlaceholderProvider.shared.placeholder,
                    backgroundColor = Color.Red,
                    contentColor = Color.Black
                )
            },
            content = { padding ->
                content()
            }
        )
    }
}
