/*
 * Renders an image cropped to a circle from one of three sources: a string loaded through Coil, an
 * Android Drawable, or a drawable resource id. showImage dispatches on the runtime type. Resource
 * ids go through loadPainterResource, which checks the resolved file name to choose
 * painterResource for XML files or a remembered bitmap for others. loadBitmapResource logs any
 * failure and returns null. An argument of any other type, a zero id, or a failed bitmap load
 * draws nothing.
 */
package app.ui.widgets

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import coil.compose.LocalImageLoader
import coil.compose.rememberImagePainter
import coil.request.ImageRequest
import com.gartalix.App
import androidx.compose.ui.layout.ContentScale
import coil.transform.CircleCropTransformation
import com.google.accompanist.drawablepainter.rememberDrawablePainter

object ImageDisplay {

    @Composable
    fun showImage(
        image: Any,
        modifier: Modifier = Modifier,
        imageSize: Int = 0
    ) {
        // In every branch the circle clip is applied first and the caller's modifier is chained
        // after it.
        when (image) {
            is String -> {
                val imageLoader = LocalImageLoader.current

                Image(
                    painter = rememberImagePainter(
                        ImageRequest.Builder(LocalContext.current)
                            .data(image)
                            .crossfade(true)
                            .apply { if (imageSize > 0) size(imageSize) } // coil takes no 0 size
                            .transformations(CircleCropTransformation())
                            .build(),
                        imageLoader
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .clip(CircleShape)
                        .then(modifier),
                    contentScale = ContentScale.Crop
                )
            }
            is Drawable -> {
                Image(
                    painter = rememberDrawablePainter(image),
                    contentDescription = null,
                    modifier = Modifier
                        .clip(CircleShape)
                        .then(modifier),
                    contentScale = ContentScale.Crop
                )
            }
            is Int -> {
                // Zero is never a valid resource id, so it is treated as no image instead of being
                // passed to the resource lookup.
                if (image != 0) {
                    loadPainterResource(image)?.let { painter ->
                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier
                                .clip(CircleShape)
                                .then(modifier),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            }
        }
    }

    @Composable
    fun loadPainterResource(resId: Int): Painter? {
        val resources = LocalContext.current.resources
        // The TypedValue is kept across recompositions and refilled by getValue each time; passing
        // true resolves references so that string holds the resource's file path.
        val value = remember { TypedValue() }
        resources.getValue(resId, value, true)

        // XML drawables go through painterResource, anything else is loaded as a bitmap
        return if (value.string?.endsWith(".xml") == true) {
            painterResource(resId)
        } else {
            // Keyed on the path and id, so the decode runs once per resource and not on every
            // recomposition.
            val bitmap = remember(value.string, resId) {
                loadBitmapResource(resources, resId)
            }
            bitmap?.let {
                BitmapPainter(it)
            }
        }
    }


    private fun loadBitmapResource(res: Resources, @DrawableRes id: Int): ImageBitmap? {
        return try {
            // Throwable is caught so that a resource which cannot be decoded as a bitmap yields
            // null, which showImage treats as nothing to draw.
            ImageBitmap.imageResource(res, id)
        } catch (e: Throwable) {
            App.factory.logger("CircleImageView").e("loadImageBitmapResource", e)
            null
        }
    }
}
