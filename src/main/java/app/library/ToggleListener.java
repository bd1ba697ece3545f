package app.library;

/**
 * Has a single method, so it can be supplied as a lambda.
 */
public interface ToggleListener {
    /**
     * Change event for when a resource point is turned on or off.
     * @param enabled State of the point.
     */
    void onToggled(boolean enabled);
}
