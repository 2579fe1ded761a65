/*
 * Event value holding one integer position, compared by class and position.
 */
package chat.message

class DeclineEvent(private val position: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeclineEvent) return false
        return if (position != other.position) false else true
    }

    /**
     * The hash is the raw position, e.g. DeclineEvent(7) hashes to 7, consistent with equals.
     */
    override fun hashCode(): Int {
        return position
    }

    override fun toString(): String {
        return "DeclineEvent(position=$position)"
    }
}
