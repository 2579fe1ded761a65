/*
 * Converts byte counts into kilobytes and megabytes by dividing by 1024. The File versions return
 * Double fractions and give 0.0 for a missing file, while the Number versions truncate to Long.
 */
package app.storage

import java.io.File

internal val File.size: Double
    get() {
        if(!this.exists()){
            return 0.0
        } else {
            return this.length().toDouble()
        }
    }

internal fun Number.size(): Long = this.toLong()

internal val File.sizeInKb: Double
    get() = this.size
        .div(1024)

internal fun Number.sizeInKb(): Long = this.size()
    .div(1024)

internal val File.sizeInMb: Double
    get() = this.sizeInKb
        .div(1024)

internal fun Number.sizeInMb(): Long = this.sizeInKb()
    .div(1024)
