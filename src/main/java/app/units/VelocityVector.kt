package app.units

@JvmInline
value class VelocityVector @PublishedApi internal constructor(val raw: Long) {
    val width: Float
        get() {
            return Float.fromBits((raw shr 32).toInt())
        }

    val height: Float
        get() {
            return Float.fromBits((raw and 0xFFFFFFFF).toInt())
        }

    operator fun minus(other: VelocityVector): VelocityVector {
        return pack(width - other.width, height - other.height)
    }

    operator fun plus(other: VelocityVector): VelocityVector {
        return pack(width + other.width, height + other.height)
    }

    override fun toString(): String {
        return "($width, $height) px/sec"
    }

    companion object {
        val Zero = pack(0f, 0f)
    }
}
