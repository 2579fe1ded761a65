/*
 * Abstract curve evaluated at parameter t, giving a value, position or slope through
 * caller-supplied arrays.
 */
package app.motion;

public abstract class Curve {

	public abstract double getValue(double t, int val);

	public abstract void getPos(double t, double[] pos);

	public abstract void getPosFloat(double t, float[] pos);

	public abstract void getSlope(double t, double[] slope);
}
