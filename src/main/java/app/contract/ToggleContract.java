package app.contract;

/**
 * A setup step: toggleState gives the action button's text resource, applyState tells whether the
 * step may be left, isActive whether it is busy, reset clears it.
 */
public interface ToggleContract {
    int toggleState(boolean state);

    boolean applyState(boolean state);

    boolean isActive();

    void reset();
}
