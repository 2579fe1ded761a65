/*
 * Supplies a value of type T on demand through a single get call.
 */
package app.provider

interface Provider<out T> {
    fun get(): T
}
