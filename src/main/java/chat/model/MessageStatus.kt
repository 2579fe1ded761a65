/*
 * Message delivery stages in order, each paired with a string code.
 */
package chat.model

enum class MessageStatus(val value: String) {
    UNSENT("0"),
    SENT("1"),
    DELIVERED("2"),
    READ("3")
}
