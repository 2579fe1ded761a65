// Stand-in for com.github.chrisbanes.photoview (PhotoView, served on JitPack only): the image dialog only
// finds it and loads a picture into it, so it is a plain ImageView.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs)
