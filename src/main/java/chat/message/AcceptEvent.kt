/*
 * Event value carrying one integer position, compared and hashed by that position alone.
 */
package chat.message

class AcceptEvent(private val position: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AcceptEvent) return false
        return if (position != other.position) false else true
    }

    /**
     * The position is its own hash, so AcceptEvent(3) hashes to 3 and equals any other
     * AcceptEvent(3).
     */
    override fun hashCode(): Int {
        return position
    }

    override fun toString(): String {
        return "AcceptEvent(position=$position)"
    }
}
