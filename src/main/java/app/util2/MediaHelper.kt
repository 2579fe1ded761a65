/*
 * Media helpers built around a shared application context. They map MIME types to file extensions
 * and compression formats, look up a URI's MIME type, and re-encode an image file as JPEG bytes.
 * setAppContext must run before any call that reaches getAppContext, or the lateinit access
 * throws.
 */
package app.util2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.Locale

object MediaHelper {

    private lateinit var application: Context

    fun getAppContext(): Context = application

    fun setAppContext(context: Context) {
        application = context
    }

    /**
     * Any unlisted or null type, including other video types, falls back to .jpg.
     */
    fun extensionForMimeType(mimeType: String?): String = when (mimeType) {
        "image/png" -> ".png"
        "video/mp4" -> ".mp4"
        "video/3gp", "video/3gpp" -> ".3gp"
        else -> ".jpg"
    }

    fun resolveMimeType(uri: Uri?): String? {
        // content URIs ask the ContentResolver, and other URIs are resolved from their extension;
        // for example, Photo.PNG gives png and then image/png.
        return if ("content" == uri?.scheme) {
            getAppContext().contentResolver.getType(uri)
        } else {
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.lowercase(Locale.getDefault()))
        }
    }

    fun compressFormatFor(mimeType: String?): Bitmap.CompressFormat = when (mimeType) {
        "image/png" -> Bitmap.CompressFormat.PNG
        else -> Bitmap.CompressFormat.JPEG
    }

    fun compressImageFile(filepath: String): ByteArray {
        val file = File(filepath)
        val stream: FileInputStream? = try {
            FileInputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }
        val bmp = BitmapFactory.decodeStream(stream)
        stream?.close()
        val baos = ByteArrayOutputStream()
        // Always JPEG at quality 70, whatever the source format.
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos)
        return baos.toByteArray()
    }
}
