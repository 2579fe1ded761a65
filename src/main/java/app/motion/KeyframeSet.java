/*
 * Holds a labeled list of keyframes, each an integer time with a float value. getValue passes the
 * time to an easing object. toString prints the label and then each keyframe pair.
 */
package app.motion;

import java.text.DecimalFormat;
import java.util.ArrayList;

public abstract class KeyframeSet {
    public int count = 0;
    ArrayList<Keyframe> keyframes = new ArrayList<Keyframe>();
    private int index = 0;
    private Easing curve;
    private String tag = null;
    private String label;

    static class Keyframe {
        int time;
        float value;
    }

    public float getValue(float time) {
        return (float) curve.apply(time);
    }

    @Override
    public String toString() {
        String ret = label;
        // "##.##" keeps at most two decimals and drops trailing zeros: 3.14159 prints as 3.14, and
        // 2.0 as 2.
        DecimalFormat df = new DecimalFormat("##.##");
        for (Keyframe kf : keyframes) {
            ret += "[" + kf.time + " , " + df.format(kf.value) + "] ";
        }

        return ret;
    }

    static class Easing {
        public double apply(float x) {
            throw null;
        }
    }
}
