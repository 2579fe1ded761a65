package app.chat.type

// a message's kind; its ordinal is what messages store as their msgtype
enum class MessageType {
    TEXT,
    AUDIO,
    IMAGE,
    VIDEO
}
