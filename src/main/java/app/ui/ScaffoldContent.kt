/*
 * Wraps Compose content in a Material theme whose primary color comes from a color resource.
 */
package app.ui

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.solodating.R

/** The app's Compose theme around a screen. */
@Composable
fun ScaffoldContent(content: @Composable () -> Unit) {
    // Only primary is overridden; every other color keeps the lightColors defaults.
    MaterialTheme(colors = lightColors(primary = colorResource(R.color.solo_color)), content = content)
}
