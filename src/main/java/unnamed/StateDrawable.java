package unnamed;

import android.graphics.drawable.Drawable;

/** The Drawable that ThemedStateDrawable builds on. */
public abstract class StateDrawable extends Drawable {
}
