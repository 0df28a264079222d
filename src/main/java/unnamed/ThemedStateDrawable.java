/*
 * Abstract state drawable that re-evaluates its current state after a theme is applied. On the
 * first mutate it clones its color arrays, so later edits do not reach arrays that were shared
 * before mutation.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public abstract class ThemedStateDrawable extends StateDrawable {
    public StateDrawableState state;
    public boolean mutated;

    @Override
    public final void applyTheme(Resources.Theme theme) {
        super.applyTheme(theme);
        // Re-running onStateChange with the present state applies the new theme to it.
        onStateChange(getState());
    }

    @Override
    public abstract boolean onStateChange(int[] state);

    @Override
    public Drawable mutate() {
        if (!mutated) {
            super.mutate();
            // This assumes state is a ShapeState; any other type throws ClassCastException.
            final ShapeState st = (ShapeState) state;
            st.baseColors = st.baseColors.clone();
            st.altColors = st.altColors.clone();
            // The flag makes the arrays get cloned only once per instance.
            mutated = true;
        }
        return this;
    }
}
