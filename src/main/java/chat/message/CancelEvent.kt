/*
 * Event value carrying one integer position; equality requires the same class and position, so a
 * CancelEvent never equals an AcceptEvent with that position.
 */
package chat.message

class CancelEvent(private val position: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CancelEvent) return false
        return if (position != other.position) false else true
    }

    override fun hashCode(): Int {
        return position
    }

    override fun toString(): String {
        return "CanceEvent(position=$position)"
    }
}
