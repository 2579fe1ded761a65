/*
 * Receives Picasso's load callbacks for a chat background. A loaded bitmap becomes the container's
 * drawable and a failed load leaves it plain white. The start of a load changes nothing, so the
 * old background stays until one of the other two callbacks runs.
 */
package com.gartalix.features.chat.activities

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class BackgroundPictureTarget internal constructor(
    private val activity: ChatActivity,
) : Target {
    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
        // Image loaded completely
        activity.container!!.background = BitmapDrawable(bitmap)
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        // Occurs when loading starts
    }

    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
        activity.container!!.setBackgroundColor(Color.WHITE)
    }
}
