/*
 * A value class wrapping one Long, whose toString names the three companion constants by comparing
 * raw values and calls any other value Invalid.
 */
package app.units

@JvmInline
value class TextUnit @PublishedApi internal constructor(val raw: Long) {
    override fun toString(): String {
        return when (this) {
            Unspecified -> "Unspecified"
            Sp -> "Sp"
            Em -> "Em"
            else -> "Invalid"
        }
    }

    companion object {
        val Unspecified = TextUnit(0x0000_0000_0000_0000L)
        val Sp = TextUnit(0x0000_0001_0000_0000)
        val Em = TextUnit(0x0000_0002_0000_0000)
    }
}
