/*
 * Holds two fixed white text labels as composable lambdas with a RowScope receiver, the shape that
 * a Material Button's content slot takes.
 */
package app.chat.list

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// the labels of UserProfileHeader's two buttons
object ProfileButtonComposables {
    val editButton: @Composable RowScope.() -> Unit = { Text(text = "Edit", color = Color.White) }
    val completeProfileButton: @Composable RowScope.() -> Unit = { Text(text = "Complete Profile", color = Color.White) }
}
