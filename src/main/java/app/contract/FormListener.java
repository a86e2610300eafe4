package app.contract;

/**
 * The profile form: onFormChanged with the edited values and whether they are valid,
 * onFormUnchanged when they are back to the stored ones, onChangePasswordClicked when the
 * change-password entry is tapped.
 */
public interface FormListener {
    void onFormUnchanged();

    void onFormChanged(String name, String email, String username, String phone, boolean valid);

    void onChangePasswordClicked();
}
