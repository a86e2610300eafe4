package app.contract;

/**
 * The terms screen: showProgress when the terms were accepted, showTitle with the terms text.
 */
public interface ViewActions extends BaseListener {
    void showProgress();

    void showTitle(String text);
}
