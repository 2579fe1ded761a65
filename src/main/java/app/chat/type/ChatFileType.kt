package app.chat.type

// the kind of file a chat sends or previews (the "fileType" extra)
enum class ChatFileType {
    IMAGE,
    VIDEO
}
