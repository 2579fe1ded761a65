/*
 * Wraps a Drive API client to upload, download, search and delete files, with each call submitted
 * to one single-thread executor and returned as a Play services Task, so the operations of one
 * instance run one at a time in submission order. The companion builds that client from a
 * signed-in account, using an OAuth credential limited to the app data scope, and exposes that
 * scope and two MIME strings. Uploads and downloads move data in chunks and report progress
 * through listeners that pass a percentage and the file name to a callback. Searches, and uploads
 * with no folder id, target the app data folder, and results are copied into GoogleDriveFileHolder
 * objects.
 */
package app.drive

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.media.MediaHttpDownloader
import com.google.api.client.googleapis.media.MediaHttpUploader
import com.google.api.client.http.AbstractInputStreamContent
import com.google.api.client.http.FileContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import app.util2.AppConstants
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class DriveFileManager
/**
 * Constructor
 *
 * @param driveService Drive API client instance.
 */(
    private val driveService: Drive
) {
    // One worker thread means a long upload delays any later search, download or delete from the
    // same instance until it finishes; if a callable throws, Tasks.call fails its Task with that
    // exception.
    private val executor: Executor = Executors.newSingleThreadExecutor()

    companion object DriveFactory {
        private var ODT_MIME_TYPE = "application/vnd.oasis.opendocument.text"
        private var PDF_MIME_TYPE = "application/pdf"
        private var DOCX_MIME_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        private var EPUB_MIME_TYPE = "application/epub+zip"
        private var XLSX_MIME_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        private var ODS_MIME_TYPE = "application/x-vnd.oasis.opendocument.spreadsheet"
        private var CSV_MIME_TYPE = "text/csv"
        private var TSV_MIME_TYPE = "text/tab-separated-values"
        private var ZIP_FILE_MIME_TYPE = "application/zip"
        private var PNG_MIME_TYPE = "image/png"
        private var SVG_MIME_TYPE = "image/svg+xml"
        private var PPTX_MIME_TYPE = "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        private var ODP_MIME_TYPE = "application/vnd.oasis.opendocument.presentation"
        private var GOOGLE_APPS_SCRIPT_JSON_MIME_TYPE = "application/vnd.google-apps.script+json"
        private val SQLITE_MIME_TYPE = "application/x-sqlite3"
        private val ZIP_MIME_TYPE = "application/zip"

        private var GOOGLE_AUDIO_MIME_TYPE = "application/vnd.google-apps.audio"
        private var GOOGLE_DOCUMENT_MIME_TYPE = "application/vnd.google-apps.document"
        private var GOOGLE_DRAWING_MIME_TYPE = "application/vnd.google-apps.drawing"
        private var GOOGLE_FILE_MIME_TYPE = "application/vnd.google-apps.file"
        private var GOOGLE_FOLDER_MIME_TYPE = "application/vnd.google-apps.folder"
        private var GOOGLE_FORM_MIME_TYPE = "application/vnd.google-apps.form"
        private var GOOGLE_FUSIONTABLE_MIME_TYPE = "application/vnd.google-apps.fusiontable"
        private var GOOGLE_MAP_MIME_TYPE = "application/vnd.google-apps.map"
        private var GOOGLE_PHOTO_MIME_TYPE = "application/vnd.google-apps.photo"
        private var GOOGLE_PRESENTATION_MIME_TYPE = "application/vnd.google-apps.presentation"
        private var GOOGLE_SCRIPT_MIME_TYPE = "application/vnd.google-apps.script"
        private var GOOGLE_SITE_MIME_TYPE = "application/vnd.google-apps.site"
        private var GOOGLE_SPREADSHEET_MIME_TYPE = "application/vnd.google-apps.spreadsheet"
        private var GOOGLE_UNKNOWN_MIME_TYPE = "application/vnd.google-apps.unknown"
        private var GOOGLE_VIDEO_MIME_TYPE = "application/vnd.google-apps.video"
        private var GOOGLE_DRIVE_SDK_MIME_TYPE = "application/vnd.google-apps.drive-sdk"

        private var HTML_MIME_TYPE = "text/html"
        private var ZIP_ARCHIVE_MIME_TYPE = "application/zip"
        private var PLAIN_TEXT_MIME_TYPE = "text/plain"
        private var RTF_MIME_TYPE = "application/rtf"

        // Same drive.appdata scope that createDriveService puts on the credential, exposed through
        // getDriveScope.
        private val driveScope: Scope = Scope(DriveScopes.DRIVE_APPDATA)
        const val DEFAULT_MIME_TYPE = "application/zip"

        // Builds the client from a signed-in account and an optional application name; the
        // credential asks only for the app data scope, so the client can reach only the app's
        // hidden app data folder.
        fun createDriveService(context: Context?, account: GoogleSignInAccount, appName : String?): Drive {
            val credential = GoogleAccountCredential
                .usingOAuth2(
                    context,
                    setOf(
                        DriveScopes.DRIVE_APPDATA
                    )
                )
            // The credential signs requests as this account; without it there is no account to
            // fetch tokens for.
            credential.setSelectedAccount(account.account)
            // Requests go to AppConstants.BASE_URL with a slash appended, not to the builder's
            // default root.
            return Drive.Builder(
                NetHttpTransport(),
                GsonFactory(),
                StandInCredential(credential)
            )
                .setRootUrl(AppConstants.BASE_URL + "/")
                .setApplicationName(appName)
                .build()
        }

        fun getDriveScope() : Scope{
            return driveScope
        }
        val sqliteMimeType: String get() = SQLITE_MIME_TYPE
        val zipMimeType: String get() = ZIP_MIME_TYPE
    }

    /** Uploads a local file to the given folder, or to the app data folder, and returns its id and name.  */
    fun uploadFile(
        localFile: File,
        mimeType: String?,
        folderId: String?,
        fileProgress: Function2<Double, String, Unit>?
    ): Task<GoogleDriveFileHolder?> {
        return Tasks.call(
            executor
        ) {
            // A null folderId falls back to the "appDataFolder" alias; a non-null id is used as
            // given.
            val rootFolder: List<String> =
                listOf(folderId ?: "appDataFolder")
            // Drive allows duplicate names, so uploading the same local file twice creates two
            // separate files rather than replacing the first.
            val metadata = com.google.api.services.drive.model.File()
                .setParents(rootFolder)
                .setMimeType(mimeType)
                .setName(localFile.name)
            val mediaContent: AbstractInputStreamContent = FileContent(mimeType, localFile)
            val insert = driveService.files().create(metadata, mediaContent)
            val uploader = insert.mediaHttpUploader
            // Turning off direct upload selects the resumable protocol, which sends the file in
            // chunks and lets the progress listener fire between them. The smallest chunk size
            // gives frequent updates at the cost of more requests.
            uploader.setDirectUploadEnabled(false)
            uploader
                .setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE)
            // A null callback is replaced by a no-op, so the listener never has to null-check it.
            uploader
                .setProgressListener(
                    FileUploadProgressListener(
                        localFile.name,
                        fileProgress ?: { _, _ -> }
                    )
                )
            // Blocks the executor thread until the last chunk is accepted; an IO or HTTP error
            // fails the returned Task.
            val fileMeta = insert.execute()

            // Only id and name are filled here, so modifiedTime stays null and size stays 0.
            val googleDriveFileHolder = GoogleDriveFileHolder()
            googleDriveFileHolder.id = fileMeta.id
            googleDriveFileHolder.name = fileMeta.name
            googleDriveFileHolder
        }
    }


    fun downloadFile(
        fileSaveLocation: File?,
        fileId: String?,
        fileProgress: Function2<Double, String, Unit>
    ): Task<Void?> {
        return Tasks.call(
            executor
        ) {
            // Opening the stream creates or truncates the target before any request is made, so a
            // failed download leaves an empty or partial file behind.
            val outputStream: OutputStream = FileOutputStream(fileSaveLocation)
            // The use block closes the stream whether the download succeeds or throws.
            outputStream.use {
                val fileGetContentRequest = driveService.files()[fileId]
                val downloader = fileGetContentRequest.mediaHttpDownloader
                downloader.setDirectDownloadEnabled(false)
                // Downloading in chunks means progress fires once per chunk, and the largest chunk
                // size keeps the number of range requests low.
                downloader.setChunkSize(MediaHttpDownloader.MAXIMUM_CHUNK_SIZE)
                downloader.setProgressListener(
                    FileDownloadProgressListener(
                        fileSaveLocation?.name ?: "", fileProgress
                    )
                )
                fileGetContentRequest.executeMediaAndDownloadTo(outputStream)
            }
            // Void result: the Task completes with null once the bytes are written.
            null
        }
    }

    // Matches exact name and MIME type, searching only the app data space, whatever folder ids
    // were used for uploads.
    fun findFiles(fileName: String, mimeType: String): Task<List<GoogleDriveFileHolder>> {
        return Tasks.call(executor) {
            val fileList: MutableList<GoogleDriveFileHolder> = ArrayList()
            // Backslashes and single quotes must be escaped inside Drive query string literals
            val escapedFileName = fileName.replace("\\", "\\\\").replace("'", "\\'")
            // For example, the name it's becomes it\'s inside the quoted literal.
            val escapedMimeType = mimeType.replace("\\", "\\\\").replace("'", "\\'")
            // The field mask also asks for createdTime and starred, but the loop below copies only
            // id, name, modifiedTime and size.
            val result = driveService.files().list() .setQ("name = '$escapedFileName' and mimeType ='$escapedMimeType'")
                .setSpaces("appDataFolder").setFields("files(id, name,size,createdTime,modifiedTime,starred)").execute()

            for (i in result.files.indices) {
                val googleDriveFileHolder = GoogleDriveFileHolder()
                googleDriveFileHolder.id = result.files[i].id
                googleDriveFileHolder.name = result.files[i].name
                googleDriveFileHolder.modifiedTime = result.files[i].modifiedTime
                googleDriveFileHolder.size = result.files[i].getSize()
                fileList.add(googleDriveFileHolder)
            }
            // Empty when nothing matches; the Task still succeeds.
            fileList
        }
    }

    /** Delete a file from the user's Drive.  */
    fun deleteFile(fileId: String?): Task<Void?> {
        return Tasks.call(executor) {
            // A null id sends no request and the Task still succeeds; otherwise Drive deletes the
            // file permanently instead of moving it to trash.
            fileId?.let { driveService.files().delete(it).execute() }
            null
        }
    }
}
