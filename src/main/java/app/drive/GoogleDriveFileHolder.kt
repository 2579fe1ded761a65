/*
 * Mutable holder for the Drive file fields that DriveFileManager copies out.
 */
package app.drive

import com.google.api.client.util.DateTime

class GoogleDriveFileHolder {
    var id: String? = null

    var name: String? = null

    var modifiedTime: DateTime? = null

    /**
     * Stays 0 when never set, as after an upload.
     */
    var size: Long = 0
}
