/*
 * Pairs a Curve with parallel id/value arrays of fixed capacity ten. getValue samples the curve at
 * the given time, and toString lists the first count pairs after the label.
 */
package app.motion;

import java.text.DecimalFormat;

public abstract class SampledCurve {
    protected Curve curve;
    protected int[]ids = new int[10];
    protected float[]values = new float[10];
    private String label;
    private int count;

    /**
     * Always passes 0 as the curve's second argument.
     */
    public float getValue(float time) {
        return (float) curve.getValue(time, 0);
    }

    @Override
    public String toString() {
        String ret = label;
        DecimalFormat df = new DecimalFormat("##.##");
        for (int i = 0; i < count; i++) {
            ret += "[" + ids[i] + " , " + df.format(values[i]) + "] ";
        }

        return ret;
    }
}
