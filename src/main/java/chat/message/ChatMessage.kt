/*
 * Describes one chat message with sender, optional receiver, status, time and an isDateActive
 * string; serverId stays null until setServerId is called.
 */
package chat.message

import java.util.Random

class ChatMessage {
    private val sender: String
    private val receiver: String?
    val status: String
    val time: Long
    val processId: String
    /**
     * Fixed for every instance; neither constructor sets it.
     */
    private val messageType: String = "21"
    val isDateActive: String
    private var serverId: String? = null

    /**
     * Builds processId as nextInt(9999) minus one, a value from -1 to 9997, joined to the current
     * epoch milliseconds with no separator, e.g. 42 and 1000 give "421000".
     */
    constructor(sender: String, receiver: String?, status: String, time: Long, isdateactive: String) {
        // Random number followed by the current time in milliseconds
        processId = "" + (Random().nextInt(9999) - 1) + System.currentTimeMillis()
        this.sender = sender
        isDateActive = isdateactive
        this.receiver = receiver
        this.status = status
        this.time = time
    }

    /**
     * Takes processId from the caller instead of generating one, and requires a non-null receiver.
     */
    constructor(sender: String, receiver: String, status: String, time: Long, processId: String, isdateactive: String) {
        this.processId = processId
        isDateActive = isdateactive
        this.sender = sender
        this.receiver = receiver
        this.status = status
        this.time = time
    }

    fun getReceiver(): String? {
        return receiver
    }

    fun getMessageType(): String {
        return messageType
    }

    fun getServerId(): String? {
        return serverId
    }

    fun setServerId(serverId: String?) {
        this.serverId = serverId
    }

}
