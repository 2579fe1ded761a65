package com.gartalix.composeviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.compose.ui.platform.a_2
import androidx.compose.ui.platform.q_2
import com.gartalix.R
import draw.BrushBackground
import drawablepainter.DrawablePainters
import image.PainterImage
import imageloading.LoaderLocals
import imageloading.LoaderProvision
import imageloading.PainterFactory
import imageloading.RemotePainter
import imagerequest.PictureRequest
import layout.SizeModifiers
import resources.DrawableResources
import runtime.GroupComposer
import runtime.MutableValue
import runtime.StateFactory
import shapes.ColorAccent
import transform.CropTransformation
import uimodifier.ElementModifier
import app.units.DpHelper

class CircleImage @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : a_2(context, attrs) {

    private val imageState: MutableValue<Any?> = StateFactory.newState(null)
    private val modifier: ElementModifier = ElementModifier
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
        SizeModifiers.size(modifier, DpHelper.fromInt(size))
    }

    override fun a(composer: GroupComposer, changed: Int) {
        val restartComposer = composer.startRestartGroup(372732535)
        val intValue = if ((changed and 14) == 0) {
            (if (restartComposer.changed(this)) 4 else 2) or changed
        } else {
            changed
        }
        if ((intValue and 11) != 2 || !restartComposer.skipping()) {
            val value = imageState.value
            if (value is String) {
                restartComposer.startReplaceableGroup(372732632)
                val imageData = imageState.value
                restartComposer.startReplaceableGroup(604400049)
                val callback = RemotePainter.LoadCallback.DEFAULT
                val loader = LoaderProvision.current(LoaderLocals.localLoader(), restartComposer, 6)
                restartComposer.startReplaceableGroup(604401387)
                val builder = PictureRequest.Builder(
                    restartComposer.consume(
                        q_2.g()
                    )
                ).data(imageData)
                builder.transformations(CropTransformation())
                val painter = PainterFactory.rememberPainter(
                    builder.build(),
                    loader,
                    callback,
                    restartComposer,
                    584,
                    0
                )
                restartComposer.endReplaceableGroup()
                restartComposer.endReplaceableGroup()
                PainterImage.render(
                    painter,
                    null,
                    modifier,
                    null,
                    null,
                    0.0f,
                    null,
                    restartComposer,
                    48,
                    120
                )
                restartComposer.endReplaceableGroup()
            } else if (value is Drawable) {
                restartComposer.startReplaceableGroup(372733064)
                val bitmapPainter = DrawablePainters.rememberPainter(value, restartComposer, 8)
                PainterImage.render(
                    bitmapPainter,
                    null,
                    BrushBackground.withShape(ElementModifier, ColorAccent.shape()).then(modifier),
                    null,
                    null,
                    0.0f,
                    null,
                    restartComposer,
                    56,
                    120
                )
                restartComposer.endReplaceableGroup()
            } else if (value is Int) {
                restartComposer.startReplaceableGroup(372733371)
                PainterImage.render(
                    DrawableResources.painterFor(value as Int, restartComposer, 0),
                    null,
                    BrushBackground.withShape(ElementModifier, ColorAccent.shape()).then(modifier),
                    null,
                    null,
                    0.0f,
                    null,
                    restartComposer,
                    56,
                    120
                )
                restartComposer.endReplaceableGroup()
            } else {
                restartComposer.startReplaceableGroup(372733662)
                restartComposer.endReplaceableGroup()
            }
            val restartScope = restartComposer.endRestartGroup() ?: return
            restartScope.updateScope { composer2, i2 ->
                this.a(
                    composer2,
                    changed or 1
                )
            }
        } else {
            restartComposer.skipToGroupEnd()
            val restartScope = restartComposer.endRestartGroup() ?: return
            restartScope.updateScope { composer2, i2 ->
                this.a(
                    composer2,
                    changed or 1
                )
            }
        }
    }
}
