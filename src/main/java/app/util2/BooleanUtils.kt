/*
 * Null-safe Boolean checks, where null counts as neither true nor false.
 */
package app.util2

fun Boolean?.isTrue(): Boolean = this == true

fun Boolean?.isFalse(): Boolean = this == false

val Boolean?.isTrue: Boolean
    @JvmName("isTrueValue") get() = this == true
