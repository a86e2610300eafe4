package recycler;

/**
 * An adapter that holds on to views or listeners and lets them go when its screen is destroyed.
 */
public interface ReleasableAdapter {
    void release();
}
