package app.contract;

/**
 * Outcome of a camera command: showText with an error message, onTextChanged with the camera acted on.
 */
public interface TextContract {
    void showText(String message);

    void onTextChanged(Object result);
}
