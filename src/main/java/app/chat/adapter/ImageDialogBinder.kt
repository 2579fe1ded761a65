/*
 * Makes a sent image in a chat row open in a zoomable dialog. Invoking the binder casts the holder
 * to ImageSenderHolder and puts a click listener on its image. Each tap goes first to the
 * adapter's multi-selector. Only a tap the selector does not take builds a dialog, which shows the
 * image from the stored path and has a close button.
 */
package app.chat.adapter

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.util2.loadImage
import com.bignerdranch.android.multiselector.SelectableHolder
import com.github.chrisbanes.photoview.PhotoView
import com.solodating.R

internal class ImageDialogBinder(private val holder: RecyclerView.ViewHolder,
                                 private val adapter: ChatAdapter, private val filePath: String) : () -> Unit {
    override fun invoke() {
        bindClick()
    }

    fun bindClick() {
        // The cast throws ClassCastException for any holder that is not an ImageSenderHolder.
        val payloadHolder = holder as ChatAdapter.ImageSenderHolder
        payloadHolder.messageImage.setOnClickListener(fun(v: View) {
            showImageDialog(adapter, holder, filePath, v)
        })
    }

    companion object {
        @Suppress("UNUSED_PARAMETER")
        private fun showImageDialog(adapter: ChatAdapter, holder: RecyclerView.ViewHolder, filePath: String, v: View) {
            val selectableHolder = holder as SelectableHolder
            // tapSelection returns true when selection mode takes the tap, so the dialog opens
            // only outside selection mode.
            if (!ChatAdapter.getMultiSelector(adapter).tapSelection(selectableHolder)) {
                val dialogLayout = LayoutInflater.from(ChatAdapter.getContext(adapter))
                        .inflate(R.layout.imagedialog, null)
                val imageView = dialogLayout.findViewById<PhotoView>(R.id.imageview)
                loadImage(imageView, filePath)
                val dialog = Dialog(ChatAdapter.getContext(adapter), R.style.MyDialogTheme)
                dialog.setContentView(dialogLayout)
                val close = dialogLayout.findViewById<ImageView>(R.id.ivClose)
                close.setOnClickListener(fun(v: View) {
                    dismissDialog(dialog, v)
                })
                dialog.show()
            }
        }

        @Suppress("UNUSED_PARAMETER")
        private fun dismissDialog(dialog: Dialog, v: View) {
            dialog.dismiss()
        }
    }
}
