/*
 * Orders Drive backup listings for picking the newest.
 */
package com.gartalix.features.login.activity

import app.drive.GoogleDriveFileHolder
import kotlin.comparisons.compareValues

// Orders backups newest modified first.
class BackupFileComparator : Comparator<GoogleDriveFileHolder> {

    override fun compare(t1: GoogleDriveFileHolder, t2: GoogleDriveFileHolder): Int {
        // The arguments are swapped for descending order, and compareValues ranks null lowest, so
        // files without a time sort last.
        return compareValues(t2.modifiedTime?.value, t1.modifiedTime?.value)
    }

}
