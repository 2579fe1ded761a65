/*
 * Builds absolute paths inside four directories from AppConstants, creating each directory when it
 * is missing. It also maps message delivery status strings to drawables, and maps emoji-only
 * message text to size dimensions.
 */
package app.util

import app.util2.AppConstants
import chat.model.MessageStatus
import com.solodating.R
import com.vanniktech.emoji.EmojiUtils.emojiInformation
import java.io.File

object AppFileManager {

    fun getAppFilePath(fileName: String): String {
        val appDir = File(AppConstants.APP_FILES_DIR)
        // mkdirs also creates missing parents, and the path is returned whether or not it
        // succeeds; the target file itself is never created here.
        if (!appDir.exists()) {
            appDir.mkdirs()
        }

        val targetFile = File(appDir, fileName)

        return targetFile.absolutePath
    }

    fun getAppDataFilePath(fileName: String): String {
        val appDir = File(AppConstants.APP_DATA_DIR)
        if (!appDir.exists()) {
            appDir.mkdirs()
        }

        val targetFile = File(appDir, fileName)

        return targetFile.absolutePath
    }

    fun getCacheFilePath(fileName: String): String {
        val appDir = File(AppConstants.CACHE_DIR)
        if (!appDir.exists()) {
            appDir.mkdirs()
        }

        val targetFile = File(appDir, fileName)

        return targetFile.absolutePath
    }

    fun getMediaFilePath(fileName: String): String {
        val appDir = File(AppConstants.MEDIA_DIR)
        if (!appDir.exists()) {
            appDir.mkdirs()
        }

        val targetFile = File(appDir, fileName)

        return targetFile.absolutePath
    }

    /**
     * Compares the string against each MessageStatus value; any other string falls back to the
     * unsent icon.
     */
    fun getDeliveryStatusIcon(deliveryStatus: String): Int {
        return when (deliveryStatus) {
            MessageStatus.SENT.value -> R.drawable.msgsent
            MessageStatus.DELIVERED.value -> R.drawable.msgdelivered
            MessageStatus.READ.value -> R.drawable.msgread
            else -> R.drawable.msgunsent
        }
    }

    /**
     * emojiInformation reports whether the text holds only emojis and lists them. Exactly one
     * emoji picks the single-emoji size, two or more pick the only-emojis size, and any text with
     * other characters gets the default.
     */
    fun getEmojiSizeRes(message: String): Int {
        val emojiQuantity = emojiInformation(message)
        return when {
            emojiQuantity.isOnlyEmojis && emojiQuantity.emojis.size == 1 -> R.dimen.emoji_size_single_emoji
            emojiQuantity.isOnlyEmojis && emojiQuantity.emojis.size > 1 -> R.dimen.emoji_size_only_emojis
            else -> R.dimen.emoji_size_default
        }
    }
}
