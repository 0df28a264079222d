/*
 * Two colour arrays kept side by side in the shared drawable state.
 */
package unnamed;

/** A shape's colours: the base ones and the alternate ones. */
public final class ShapeState extends StateDrawableState {
    public int[] baseColors;
    public int[] altColors;
}
