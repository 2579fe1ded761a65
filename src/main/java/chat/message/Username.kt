/*
 * Immutable wrapper around a single username string, read back via getUsername.
 */
package chat.message

class Username(username: String) {

    private val username: String

    init {
        this.username = username
    }

    fun getUsername(): String {
        return username
    }
}
