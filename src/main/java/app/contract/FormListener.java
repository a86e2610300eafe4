package app.contract;

/**
 * The profile form: onFormSubmit with the edited values and whether they are valid, onValidate when
 * they are back to the stored ones, onReset when the change-password entry is tapped.
 */
public interface FormListener {
    void onValidate();

    void onFormSubmit(String name, String email, String username, String phone, boolean valid);

    void onReset();
}
