/*
 * Inflates the image preview layout and looks up its two buttons, player view and image view once,
 * when the binding is built.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.google.android.exoplayer2.ui.PlayerView
import com.solodating.R

/** A view binding for image_preview.xml. */
class ImagePreviewBinding private constructor(val root: View) {
    val sendButton: Button = root.findViewById(R.id.send_button)
    val cancelButton: Button = root.findViewById(R.id.cancel_button)
    val playerView: PlayerView = root.findViewById(R.id.player_view)
    val ivImagePreview: ImageView = root.findViewById(R.id.iv_image_preview)

    companion object {
        // Inflated without a parent, so the caller attaches root wherever it is needed.
        fun inflate(inflater: LayoutInflater) = ImagePreviewBinding(inflater.inflate(R.layout.image_preview, null, false))
    }
}
