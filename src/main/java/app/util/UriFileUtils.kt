/*
 * Copies a content Uri's bytes into a File and looks up a Uri's size through the content
 * resolver's SIZE column.
 */
package app.util

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

object UriFileUtils {

    /**
     * Copies in 8 KB chunks. read returns -1 at end of stream, which ends the loop. !! throws
     * NullPointerException when the resolver gives no stream.
     */
    fun copyUriToFile(context: Context, sourceLocation: Uri, targetLocation: File) {

        val inputStream = context.contentResolver.openInputStream(sourceLocation)!!

        val fos = FileOutputStream(targetLocation)

        val buf = ByteArray(8192)

        while (true) {
            val c = inputStream.read(buf)


            if (c <= 0) {

                break

            }


            fos.write(buf, 0, c)


        }

        inputStream.close()

        fos.close()

    }

    /**
     * Queries only the SIZE column and reads the first row. A null cursor yields 0, a missing
     * column throws from getColumnIndexOrThrow, and finally closes the cursor either way.
     */
    fun querySize(context: Context, uri: Uri): Long {
        var cursor: Cursor? = null
        var columnIndex: Int? = null

        try {
            cursor = context.contentResolver.query(
                uri,
                arrayOf(MediaStore.Video.Media.SIZE),
                null,
                null,
                null
            )
            columnIndex = cursor?.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
            cursor?.moveToFirst()

            return columnIndex?.let {
                cursor?.getLong(it)
            } ?: 0
        } finally {
            cursor?.close()
        }
    }
}
