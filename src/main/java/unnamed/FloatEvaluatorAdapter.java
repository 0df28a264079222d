/*
 * Interpolates Float values through a FloatEvaluator, and returns any result below 0.1 as exactly
 * 0.
 */
package unnamed;

import android.animation.FloatEvaluator;
import android.animation.TypeEvaluator;

public final class FloatEvaluatorAdapter implements TypeEvaluator {
    /**
     * No constructor sets this; it must be assigned before evaluate runs.
     */
    public FloatEvaluator evaluator;

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        float value = this.evaluator.evaluate(fraction, (Float) startValue, (Float) endValue);
        if (value < 0.1f) {
            return 0f;
        }
        return value;
    }
}
