package app.units

// Packs the bits of x into the high half and the bits of y into the low half.
fun pack(x: Float, y: Float): VelocityVector {
    return VelocityVector((x.toBits().toLong() shl 32) or (y.toBits().toLong() and 0xFFFFFFFF))
}
