package com.gartalix.composeviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.compose.ui.platform.AbstractComposeView as a_2
import androidx.compose.ui.platform.LocalContext
import com.gartalix.R
import androidx.compose.ui.draw.clip
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import androidx.compose.foundation.Image
import coil.compose.LocalImageLoader
import coil.compose.rememberImagePainter
import coil.request.ImageRequest as PictureRequest
import androidx.compose.foundation.layout.size
import androidx.compose.ui.res.painterResource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState as MutableValue
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.foundation.shape.CircleShape
import coil.transform.CircleCropTransformation as CropTransformation
import androidx.compose.ui.Modifier as ElementModifier
import androidx.compose.ui.unit.dp

class CircleImage @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : a_2(context, attrs) {

    private val imageState: MutableValue<Any?> = mutableStateOf(null)
    // a state, so a size set after the first composition is drawn
    private var modifier: ElementModifier by mutableStateOf(ElementModifier)
    /**
     * Sets the image source: a URL string, a Drawable or a drawable resource id.
     */
    fun setImage(image: Any?) {
        imageState.value = image
    }

    init {
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.CircleImage, 0, 0)
        imageState.value = attrsArray.getDrawable(0)//drawable
        attrsArray.recycle()
    }

    fun setSizeInDp(size: Int) {
        modifier = modifier.size(size.dp)
    }

    @Composable
    override fun Content() {
            val value = imageState.value
            if (value is String) {
                val imageData = imageState.value
                val loader = LocalImageLoader.current
                val builder = PictureRequest.Builder(
                    LocalContext.current
                ).data(imageData)
                builder.transformations(CropTransformation())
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
                    ElementModifier.clip(CircleShape).then(modifier)
                )
            } else if (value is Int) {
                Image(
                    painterResource(value as Int),
                    null,
                    ElementModifier.clip(CircleShape).then(modifier)
                )
            }
    }
}
