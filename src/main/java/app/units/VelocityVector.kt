/*
 * Holds two Floats in one Long, with the x bits in the high 32 and the y bits in the low 32. Each
 * read unpacks them, and the arithmetic operators repack the result through pack.
 */
package app.units

@JvmInline
value class VelocityVector @PublishedApi internal constructor(val raw: Long) {
    val x: Float
        get() {
            return Float.fromBits((raw shr 32).toInt())
        }

    val y: Float
        get() {
            return Float.fromBits((raw and 0xFFFFFFFF).toInt())
        }

    operator fun minus(other: VelocityVector): VelocityVector {
        return pack(x - other.x, y - other.y)
    }

    operator fun plus(other: VelocityVector): VelocityVector {
        return pack(x + other.x, y + other.y)
    }

    override fun toString(): String {
        return "($x, $y) px/sec"
    }

    companion object {
        val Zero = pack(0f, 0f)
    }
}
