/*
 * Extensions and Java-named wrappers that load local image files into ImageViews with Picasso and
 * report the outcome through optional callbacks, plus screen-width and visibility helpers.
 */
package app.util2

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

fun getScreenWidth(): Int {
    return Resources.getSystem().displayMetrics.widthPixels
}

@JvmOverloads
fun ImageView.loadImage(uri: String?, onLoadSuccess: () -> Unit = {}, onLoadError: () -> Unit = {}) =
    Picasso.get()
        .load("file://$uri")
        .into(this, object : Callback {
            override fun onSuccess() = onLoadSuccess()

            override fun onError(e: Exception?) = onLoadError()
        })

/**
 * The same drawable is shown while loading and stays if loading fails.
 */
@JvmOverloads
fun ImageView.loadImageWithPlaceholder(
    uri: String?,
    drawable: Drawable,
    onLoadSuccess: () -> Unit = {},
    onLoadError: () -> Unit = {}
) =
    Picasso.get()
        .load("file://$uri")
        .placeholder(drawable)
        .error(drawable)
        .into(this, object : Callback {
            override fun onSuccess() = onLoadSuccess()

            override fun onError(e: Exception?) = onLoadError()
        })

/**
 * Hidden means GONE, so the view also gives up its layout space.
 */
fun View.setVisible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

/**
 * Java-facing form that passes only onLoadSuccess, so failures run the empty default error
 * callback.
 */
@JvmName("loadImageInto")
fun loadImage(view: ImageView, uri: String?, onLoadSuccess: () -> Unit = {}) = view.loadImage(uri, onLoadSuccess)

@JvmName("loadImageWithPlaceholderInto")
fun loadImageWithPlaceholder(view: ImageView, uri: String?, drawable: Drawable, onLoadSuccess: () -> Unit = {}) =
    view.loadImageWithPlaceholder(uri, drawable, onLoadSuccess)

@JvmName("setViewVisible")
fun setVisible(view: View, isVisible: Boolean) = view.setVisible(isVisible)
