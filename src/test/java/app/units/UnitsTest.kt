/*
 * Checks that packed velocities keep both signed components through addition and subtraction, and
 * that a SampledCurve reads component 0 of its curve.
 */
package app.units

import app.motion.Curve
import app.motion.SampledCurve
import org.junit.Assert.assertEquals
import org.junit.Test

class UnitsTest {
    @Test
    fun velocityKeepsBothSignedComponentsThroughArithmetic() {
        // x is 3 + 1 - 0.5 = 3.5 and y is -1.5 - 2 - 0.5 = -4.
        val v = pack(3f, -1.5f) + pack(1f, -2f) - pack(0.5f, 0.5f)
        assertEquals(3.5f, v.x, 0f)
        assertEquals(-4f, v.y, 0f)
    }

    @Test
    fun sampledCurveReadsTheFirstComponentOfItsCurve() {
        val sampled = object : SampledCurve() {
            init {
                curve = object : Curve() {
                    // The component index is weighted by 10, so reading any component but 0 would
                    // change the result.
                    override fun getValue(t: Double, v: Int) = t * 2 + v * 10
                    override fun getPos(t: Double, pos: DoubleArray) {}
                    override fun getPosFloat(t: Double, pos: FloatArray) {}
                    override fun getSlope(t: Double, slope: DoubleArray) {}
                }
            }
        }
        // At 0.75, component 0 gives 0.75 × 2 + 0 × 10 = 1.5.
        assertEquals(1.5f, sampled.getValue(0.75f), 0f)
    }
}
