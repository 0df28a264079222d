package unnamed;

/** The activity that TaskRunner works for. */
public interface ActivityHost {
}
