/*
 * Immutable value that pairs a thumbnail and compressed file name with aspect ratio and type.
 */
package app.chat.model

import app.chat.type.MessageType

data class ImagePreview(val thumbnail: String, val compressedFileName: String, val aspectRatio: Float, val msgType: MessageType)
