/*
 * Resolves a color resource id to a color int through ContextCompat.
 */
package extensions

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun Context.toColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)
