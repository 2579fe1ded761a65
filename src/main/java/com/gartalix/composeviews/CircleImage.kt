/*
 * Provides a classic View that draws, through Compose, one image shown as a circle. The image
 * source is kept in Compose state, so setImage and setSizeInDp can be called from view code and
 * Content redraws after them. Content picks a painter by the source's runtime type. A String is
 * loaded by Coil and cropped to a circle as a bitmap, while a Drawable or a resource id is clipped
 * to a circle by a modifier. Any other value, null included, draws nothing.
 */
package com.gartalix.composeviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalContext
import com.gartalix.R
import androidx.compose.ui.draw.clip
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import androidx.compose.foundation.Image
import coil.compose.LocalImageLoader
import coil.compose.rememberImagePainter
import coil.request.ImageRequest
import androidx.compose.foundation.layout.size
import androidx.compose.ui.res.painterResource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.foundation.shape.CircleShape
import coil.transform.CircleCropTransformation
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class CircleImage @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : AbstractComposeView(context, attrs) {

    /**
     * Content reads this state, so a change through setImage triggers recomposition.
     */
    private val imageState: MutableState<Any?> = mutableStateOf(null)
    // a state, so a size set after the first composition is drawn
    private var modifier: Modifier by mutableStateOf(Modifier)
    /**
     * Sets the image source: a URL string, a Drawable or a drawable resource id.
     */
    fun setImage(image: Any?) {
        imageState.value = image
    }

    init {
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.CircleImage, 0, 0)
        // Null when the XML does not set android:drawable, and then nothing is drawn until
        // setImage is called.
        imageState.value = attrsArray.getDrawable(R.styleable.CircleImage_android_drawable)
        attrsArray.recycle()
    }

    fun setSizeInDp(size: Int) {
        // Each call adds to the previous modifier rather than replacing it, so calling
        // setSizeInDp(40) and then setSizeInDp(80) keeps the 40 dp limit.
        modifier = modifier.size(size.dp)
    }

    @Composable
    override fun Content() {
            val value = imageState.value
            if (value is String) {
                val loader = LocalImageLoader.current
                val builder = ImageRequest.Builder(
                    LocalContext.current
                ).data(value)
                // The circle is cut out of the loaded bitmap here, which is why this branch passes
                // the modifier without a clip.
                builder.transformations(CircleCropTransformation())
                // Uses the ImageLoader supplied by the surrounding composition rather than
                // building a new one.
                val painter = rememberImagePainter(
                    builder.build(),
                    loader
                )
                Image(
                    painter,
                    null,
                    modifier
                )
            } else if (value is Drawable) {
                val bitmapPainter = rememberDrawablePainter(value)
                Image(
                    bitmapPainter,
                    null,
                    Modifier.clip(CircleShape).then(modifier)
                )
            } else if (value is Int) {
                // painterResource expects a drawable resource id.
                Image(
                    painterResource(value),
                    null,
                    Modifier.clip(CircleShape).then(modifier)
                )
            }
    }
}
