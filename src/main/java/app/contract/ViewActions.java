package app.contract;

/**
 * The terms screen: onTermsAccepted when the terms were accepted, onTermsLoaded with the terms
 * text.
 */
public interface ViewActions extends BaseListener {
    void onTermsAccepted();

    void onTermsLoaded(String text);
}
