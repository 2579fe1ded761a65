package app.ui.widgets

import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import v0.c0_2
import app.ui.widgets.PlaceholderProvider

object TitledScreen {
    @Composable
    fun showTitledScreen(
        title: String,
        content: @Composable () -> Unit
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = title
                        )
                    },
                    navigationIcon = PlaceholderProvider.shared.placeholder,
                    backgroundColor = c0_2.b.f(),
                    contentColor = c0_2.b.a()
                )
            },
            content = { padding ->
                content()
            }
        )
    }
}
