/*
 * Download progress states; unlike MessageStatus, they carry no string code.
 */
package chat.model

enum class DownloadState {
    NOT_DOWNLOADED,
    DOWNLOADING,
    DOWNLOADED,
    FAILED
}
