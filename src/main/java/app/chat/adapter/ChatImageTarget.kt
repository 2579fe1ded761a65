/*
 * Receives Picasso load results for one chat row: a loaded bitmap replaces the row's profile
 * image, while the failure and prepare callbacks leave the view as it was.
 */
package app.chat.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class ChatImageTarget constructor(val holder: ChatListAdapter.ChatViewHolder) :
    Target {
    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        holder.profileImage.setImageBitmap(bitmap)
    }

    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable) {}
    override fun onPrepareLoad(placeHolderDrawable: Drawable) {}
}
