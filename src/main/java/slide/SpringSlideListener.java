/*
 * Adds a raw spring-progress setter and the range that progress is scaled to.
 */
package slide;

public interface SpringSlideListener extends SlideListener {

    void setProgress(double progress);

    double getMaxRange();
}
