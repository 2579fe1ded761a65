/*
 * Previews a picked chat image or video and reports the user's choice as an activity result. The
 * intent's fileType extra picks which view shows, and its destinationPath extra gives the file.
 * onCreate shows exactly one of the image view and the player view, then wires send to RESULT_OK
 * and cancel to RESULT_CANCELED. Neither result carries an intent.
 */
package com.gartalix.features.chat.activities

import android.os.Bundle
import android.view.View
import app.base.BaseActivity
import app.ui.binding.ImagePreviewBinding
import com.gartalix.features.chat.views.VideoPlayer
import com.google.android.exoplayer2.MediaItem
import app.util2.isTrue
import app.util2.loadImage
import app.chat.type.ChatFileType

class ImagePreviewActivity : BaseActivity() {

    private lateinit var viewBinding: ImagePreviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ImagePreviewBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // When the extras or the flag are missing, the send button stays visible.
        viewBinding.sendButton.visibility = if (intent.extras?.getBoolean("hideSendButton").isTrue) View.GONE else View.VISIBLE

        // A missing or non-ChatFileType extra falls through to else and keeps the layout's default
        // visibility.
        when (intent.extras?.get("fileType") as? ChatFileType) {
            ChatFileType.IMAGE -> {
                viewBinding.playerView.visibility = View.GONE
                viewBinding.ivImagePreview.visibility = View.VISIBLE
                viewBinding.ivImagePreview.loadImage(intent.getStringExtra("destinationPath"))
            }
            ChatFileType.VIDEO -> {
                viewBinding.playerView.visibility = View.VISIBLE
                viewBinding.ivImagePreview.visibility = View.GONE

                val player = VideoPlayer(this).player
                viewBinding.playerView.player = player
                // For videos, a missing destinationPath throws here through the non-null
                // assertion.
                player.setMediaItem(MediaItem.fromUri(intent.getStringExtra("destinationPath")!!))
                viewBinding.playerView.controllerShowTimeoutMs = 1000
            }
            else -> {}
        }

        viewBinding.sendButton.setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }

        // The result is set before the back press so that the finish it triggers returns
        // RESULT_CANCELED.
        viewBinding.cancelButton.setOnClickListener {
            setResult(RESULT_CANCELED)
            onBackPressed()
        }
    }
}
