package unnamed;

import android.animation.FloatEvaluator;
import android.animation.TypeEvaluator;

public final class FloatEvaluatorAdapter implements TypeEvaluator {
    public FloatEvaluator evaluator;

    @Override
    public final Object evaluate(float f, Object obj, Object obj2) {
        float fFloatValue = ((Float) obj).floatValue();
        float fFloatValue2 = ((Float) obj2).floatValue();
        float fEvaluate = this.evaluator.evaluate(f, Float.valueOf(fFloatValue), Float.valueOf(fFloatValue2));
        // Values under 0.1, including negatives from overshoot, snap to 0. For example, 0.05
        // returns 0.
        if (fEvaluate < 0.1f) {
            return 0f;
        }
        return fEvaluate;
    }
}
