package app.chat.model

import app.message.MessageType

data class ImagePreview(val thumbnail: String, val compressedFileName: String, val aspectRatio: Float, val msgType: MessageType)
