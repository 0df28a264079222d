package unnamed;

/** The state a StateDrawable shares with its copies. */
public class StateDrawableState {
}
