/*
 * Decodes an image from a content Uri at reduced size, redraws it into a bitmap fitting within
 * maxSize on its longer side, applies the EXIF rotation, and writes it to a file or to Base64.
 * decodeScaledBitmap reads the Uri twice through decodeBitmapFromUri: once for bounds only, then
 * for pixels with a power-of-two inSampleSize from calculateInSampleSize. compressImageToFile
 * drives this and returns the file, aspect ratio and bitmap together.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.util.Base64
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

object BitmapProcessor {

    /**
     * Doubles the sample size while both halved dimensions divided by it stay at or above the
     * requested ones, so the decode never comes out smaller than requested. Example: a 4000x3000
     * source with 1000x750 requested has halves 2000x1500, which go 1→2→4 and stop at 4 because
     * 1500/4 is below 750, decoding at 1000x750.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val imgHeight = options.outHeight
        val imgWidth = options.outWidth
        var inSampleSize = 1
        if (imgHeight > reqHeight || imgWidth > reqWidth) {
            val halfHeight = imgHeight / 2
            val halfWidth = imgWidth / 2
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    private fun decodeScaledBitmap(uri: Uri, maxSize: Float, context: Context): Bitmap? {
        val boptions = BitmapFactory.Options()
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and the returned
        // bitmap is null, so no pixel memory is used on this pass.
        boptions.inJustDecodeBounds = true

        var fullObject: Bitmap? = context.decodeBitmapFromUri(uri, boptions)
        val imgHeight = boptions.outHeight
        val imgWidth = boptions.outWidth

        val imgHeightF = imgHeight.toFloat()
        val imgWidthF = imgWidth.toFloat()
        val ratio = imgWidthF / imgHeightF

        val dstHeightF: Float
        val dstWidthF: Float

        // An image below maxSize on both sides keeps its size; otherwise the longer side becomes
        // maxSize and the other follows the ratio. Example: 4000x3000 with maxSize 1000 gives
        // ratio 1.333 and a 1000x750 target.
        if (imgWidthF < maxSize && imgHeightF < maxSize) {
            dstWidthF = imgWidthF
            dstHeightF = imgHeightF
        } else if (ratio > 1) {
            dstWidthF = maxSize
            dstHeightF = maxSize / ratio
        } else {
            dstHeightF = maxSize
            dstWidthF = maxSize * ratio
        }

        // dstReal is derived from ratio, so it differs from it only by float rounding; in most
        // cases the final else branch sets the target to the destination size.
        val dstReal = dstWidthF / dstHeightF

        var inSampleRatioWidth = imgWidth
        var inSampleRatioHeight = imgHeight

        if (imgHeightF > dstHeightF || imgWidthF > dstWidthF) {
            if (ratio < dstReal) {
                inSampleRatioWidth = (dstHeightF / imgHeightF * imgWidthF).toInt()
                inSampleRatioHeight = dstHeightF.toInt()
            } else if (ratio > dstReal) {
                inSampleRatioHeight = (dstWidthF / imgWidthF * imgHeightF).toInt()
                inSampleRatioWidth = dstWidthF.toInt()
            } else {
                inSampleRatioWidth = dstWidthF.toInt()
                inSampleRatioHeight = dstHeightF.toInt()
            }
        }

        boptions.inSampleSize =
            calculateInSampleSize(boptions, inSampleRatioWidth, inSampleRatioHeight)
        // The second pass decodes pixels, subsampled by the inSampleSize just computed.
        boptions.inJustDecodeBounds = false

        boptions.inTempStorage = ByteArray(1024 * 16)

        // An OutOfMemoryError is only logged; fullObject then keeps the null from the bounds pass,
        // and the method returns null further down.
        try {
            fullObject = context.decodeBitmapFromUri(uri, boptions)
        } catch (ex: OutOfMemoryError) {
            ex.printStackTrace()
        }

        // scale as bitmap
        val scaledObject: Bitmap?

        try {
            // createBitmap throws IllegalArgumentException for a zero dimension. For example,
            // 5000x2 with maxSize 1000 gives a target height of 0.4, which truncates to 0.
            scaledObject =
                Bitmap.createBitmap(inSampleRatioWidth, inSampleRatioHeight, Bitmap.Config.ARGB_8888)
        } catch (ex: OutOfMemoryError) {
            ex.printStackTrace()
            return null
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
            return null
        }

        // sx and sy map the decoded size onto the target size; in the 4000x3000 example, decoded
        // at 1000x750 into a 1000x750 target, both are 1.
        val sx = inSampleRatioWidth.toFloat() / boptions.outWidth
        val sy = inSampleRatioHeight.toFloat() / boptions.outHeight
        val px = inSampleRatioWidth / 2f
        val py = inSampleRatioHeight / 2f

        val matrix = Matrix()
        matrix.setScale(sx, sy, px, py)

        if (scaledObject != null) {
            val canvas = Canvas(scaledObject)
            canvas.setMatrix(matrix)

            if (fullObject != null) {

                // Offsetting by half the decoded size centres the bitmap on the scale pivot, so
                // scaling about the target centre keeps the image centred; in the example middleX
                // is 500 - 500 = 0.
                val middleX = px - fullObject.width / 2
                val middleY = py - fullObject.height / 2
                canvas.drawBitmap(fullObject, middleX, middleY, Paint(Paint.FILTER_BITMAP_FLAG))

                // The decoded bitmap is recycled once drawn, because only scaledObject is used
                // after this point.
                fullObject.recycle()

                try {
                    // Opens a fresh stream for EXIF. Only the 90, 180 and 270 rotation codes turn
                    // the image; mirrored or undefined orientations leave it unrotated.
                    val exif = context.contentResolver.openInputStream(uri)!!.use { ExifInterface(it) }
                    val rotation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED
                    )
                    val rotationAngle = when (rotation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> {
                            90
                        }
                        ExifInterface.ORIENTATION_ROTATE_180 -> {
                            180
                        }
                        ExifInterface.ORIENTATION_ROTATE_270 -> {
                            270
                        }
                        else -> {
                            0
                        }
                    }
                    val rotationMatrix = Matrix()

                    if (rotationAngle != 0) {
                        rotationMatrix.postRotate(rotationAngle.toFloat())
                    }

                    // Builds a rotated, filtered bitmap from scaledObject; for 90 and 270 degrees
                    // the width and height swap.
                    return Bitmap.createBitmap(
                        scaledObject,
                        0,
                        0,
                        scaledObject.width,
                        scaledObject.height,
                        rotationMatrix,
                        true
                    )

                } catch (ex: Exception) {
                    // Any failure while reading EXIF, including the NullPointerException from !!
                    // on a null stream, falls back to the unrotated scaledObject.
                    ex.printStackTrace()
                }

                return scaledObject
            }
        }

        return null
    }

    /**
     * The destination stream is opened before decoding, so a bad path throws first. finally
     * flushes and closes the stream even if decoding throws. A null decode leaves an empty file
     * with aspect 1.0.
     */
    fun compressImageToFile(
        uri: Uri,
        compressFormat: Bitmap.CompressFormat,
        maxSize: Float,
        quality: Int,
        destinationPath: String,
        context: Context
    ): ResizedImage {

        val fileOutputStream = FileOutputStream(destinationPath)

        val scaledBitmap: Bitmap?
        val resizedImageFile: File
        val scaledAspectRatio: Float

        try {
            scaledBitmap = decodeScaledBitmap(uri, maxSize, context)
            // Width over height of the final, possibly rotated bitmap: 1000x750 gives 1.333, and a
            // 90-degree rotation gives 0.75.
            scaledAspectRatio = (scaledBitmap?.width ?: 1) / (scaledBitmap?.height ?: 1).toFloat()

            scaledBitmap?.compress(compressFormat, quality, fileOutputStream)
        } finally {
            fileOutputStream.flush()
            fileOutputStream.close()

            resizedImageFile = File(destinationPath)
        }

        return ResizedImage(resizedImageFile, scaledAspectRatio, scaledBitmap)
    }

    /**
     * An extension on Context shared by both decode passes. Any exception while opening or
     * decoding is logged and yields null.
     */
    fun Context.decodeBitmapFromUri(uri: Uri, options: BitmapFactory.Options?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r")

            val fileDescriptor = parcelFileDescriptor?.fileDescriptor

            // Passing options lets the bounds-only and inSampleSize settings take effect; without
            // options the full image is decoded.
            bitmap = if (options != null) {
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options)
            } else {
                BitmapFactory.decodeFileDescriptor(fileDescriptor)
            }

            parcelFileDescriptor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bitmap
    }

    /**
     * bitmap is null when decoding failed, and in that case aspect is 1.
     */
    data class ResizedImage(val file: File, val aspect: Float, val bitmap: Bitmap?)

    fun decodeBase64Bitmap(imageString: String): Bitmap? {

        return try {
            // Malformed Base64 throws IllegalArgumentException, which is caught below; bytes that
            // are not an image make decodeByteArray return null.
            val decodedByteArray = Base64.decode(imageString, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(decodedByteArray, 0, decodedByteArray.size)
        } catch (e: Exception) {
            null
        }

    }

    fun encodeBitmapToBase64(bitmap: Bitmap?): String {
        var baos = ByteArrayOutputStream()
        // JPEG at quality 10 keeps the string small but loses much detail; a null bitmap leaves
        // the stream empty, so zero bytes are encoded.
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 10, baos)
        val imageBytes = baos.toByteArray()
        return Base64.encodeToString(imageBytes, Base64.DEFAULT)
    }

}
