// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, served only outside the registries here): an
// image view that shows the picture it is given, without the pinch zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)
