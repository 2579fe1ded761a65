/*
 * Packs a file or folder into a zip archive and unpacks an archive into a directory, copying
 * through 8 KB buffers. unzip checks that each entry's resolved path stays under the destination,
 * then writes the file through copyStreamToFile or creates the folder. zip writes one entry for a
 * single file or recurses through addFolderToZip for a folder. It trims the parent path so entries
 * start at the source's own name, and it reports failure as false instead of throwing.
 */
package app.backup2

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

object ZipUtils


{
    @Throws(IOException::class)
    fun unzip(zipFilePath: java.io.File, destDirectory: String) {

        //create target location folder if not exist
        java.io.File(destDirectory).apply {
            if (!exists())
                mkdir()
        }
        val zipFile = ZipFile(zipFilePath)
        // Canonical paths resolve .. segments and symbolic links, so the check below compares real
        // locations.
        val destCanonicalPath = File(destDirectory).canonicalPath

        zipFile.use { zip ->
            Collections.list(zip.entries())?.forEach { zipEntry ->
                val file = File(destDirectory + zipEntry?.name)
                val fileCanonicalPath = file.canonicalPath
                // A name with ../ that climbs out of the destination aborts the whole unzip with
                // an IOException, and entries already written stay on disk. Only the destination
                // itself or a path under it plus a separator passes.
                if (fileCanonicalPath != destCanonicalPath &&
                    !fileCanonicalPath.startsWith(destCanonicalPath + File.separator)
                ) {
                    throw IOException("Entry is outside of the target directory: ${zipEntry?.name}")
                }
                zip.getInputStream(zipEntry).use { input ->
                    if (!zipEntry.isDirectory) {

                        //if the entry is file then create it and copy inputStream to outputStream
                        file.parentFile?.mkdirs()
                        // createNewFile does nothing if the file already exists; the copy then
                        // overwrites its contents, because FileOutputStream truncates.
                        file.createNewFile()
                        copyStreamToFile(input, file.path)

                    } else {
                        file.mkdirs()
                    }
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun copyStreamToFile(inputStream: InputStream, fileName: String) {
        val bufferedOutputStream = BufferedOutputStream(FileOutputStream(fileName))
        try {
            val data = ByteArray(8192)
            var byteCount: Int
            // read returns -1 at end of stream; each pass writes only the byteCount bytes actually
            // filled.
            while (inputStream.read(data).also { byteCount = it } != -1) {
                bufferedOutputStream.write(data, 0, byteCount)
            }
        } finally {
            // Closing in finally flushes the buffer and releases the file even if a read or write
            // throws; the input stream is closed by the caller's use block.
            bufferedOutputStream.close()
        }
    }


    fun zip(sourcePath: String, toLocation: String?): Boolean {
        val sourceFile = File(sourcePath)
        try {
            // A null toLocation makes FileOutputStream throw, and the catch below turns that into
            // a false result.
            val zos = ZipOutputStream(BufferedOutputStream(FileOutputStream(toLocation)))
            try {
                // this is the path we want to remove from Zip.
                // Otherwise it will hierarchically store files from root to file itself
                val sourcePathLength = sourceFile.parent?.length ?: 0

                if (sourceFile.isDirectory) { //is Directory
                    addFolderToZip(zos, sourceFile, sourcePathLength)
                } else { // is File
                    val buffer = ByteArray(8192)
                    val origin = BufferedInputStream(FileInputStream(sourcePath), 8192)
                    // A single file is stored under its last path segment only, taken from
                    // getFileName.
                    val entry = ZipEntry(getFileName(sourcePath))
                    entry.apply {
                        time = sourceFile.lastModified()
                        zos.putNextEntry(this)
                    }

                    var len: Int
                    while (origin.read(buffer, 0, 8192).also { len = it } != -1) {
                        zos.write(buffer, 0, len)
                    }
                    origin.close()
                }
            } finally {
                // Closing writes the archive's central directory, and true is returned only after
                // this close completes.
                zos.close()
            }
            return true
        } catch (e: Exception) {
            // Any failure, including a missing source file, is printed here and reported to the
            // caller as false.
            e.printStackTrace()
            return false
        }
    }


    @Throws(IOException::class)
    private fun addFolderToZip(zos: ZipOutputStream, sourceFile: File, sourcePathLength: Int) {
        // listFiles returns null for a folder that cannot be read, so that folder is skipped.
        // Empty subfolders add no entry, since only files get one.
        sourceFile.listFiles()?.forEach {
            if (it.isDirectory) {
                // Recursively call the method for this subdirectory
                addFolderToZip(zos, it, sourcePathLength)
            } else {
                val buffer = ByteArray(8192)
                // remove sourceFolder path from zip
                val filePath = it.path
                val zipEntryName = filePath.substring(sourcePathLength)
                // initialize the FileInputStream for the current file
                val fi = FileInputStream(filePath)
                val origin = BufferedInputStream(fi, 8192)
                // setup the entry for the current file
                val entry = ZipEntry(zipEntryName)
                entry.apply {
                    time = it.lastModified() //to keep modification time after unzipping
                    zos.putNextEntry(this)
                }
                // read the file and write to ZipOutputStream
                var len: Int
                while (origin.read(buffer, 0, 8192).also { len = it } != -1) {
                    zos.write(buffer, 0, len)
                }
                origin.close()
            }
        }

   }

    
    // Splits on / only: a/b/c.txt gives c.txt, a name without a slash is returned as it is, and a
    // path ending in / gives an empty string.
    fun getFileName(filePath: String): String {

        return if (filePath.contains("/")) {
            filePath.split("/").lastOrNull() ?: ""

        } else {
            filePath
        }
    }





}
