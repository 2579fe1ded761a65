package chat.message

import org.json.JSONObject

class SendTypingEvent(isTyping: Boolean, `object`: JSONObject) {
    val isTyping: Boolean
    val `object`: JSONObject

    init {
        this.isTyping = isTyping
        this.`object` = `object`
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SendTypingEvent) return false
        if (isTyping != other.isTyping) return false
        return if (`object` != other.`object`) false else true
    }

    override fun hashCode(): Int {
        return (if (isTyping) 1 else 0) * 31 + `object`.hashCode()
    }

    override fun toString(): String {
        return "SendTypingEvent(isTyping=$isTyping, object=$`object`)"
    }
}
