/*
 * Immutable wrapper around a single boolean flag, read back through getAvailable.
 */
package chat.message

class Availability(available: Boolean) {
    private val available: Boolean = available
    fun getAvailable(): Boolean {
        return available
    }
}
