/*
 * Carries a chat session's settings and peer profile as strings, and only isrevealed can change
 * after construction.
 */
package app.chat.model

class ChatSession(private val receiverid: String, val isactive: String, private val datestarted: String, val background: String,
                    val ismute: String, var isrevealed: String, val username: String, val profilepicid: String,
                    val servChatId: String? = null)
