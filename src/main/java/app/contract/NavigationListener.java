package app.contract;

/**
 * Outcome of a password change: onClose on success, onBack when unauthorized, onNavigate with the
 * error code ("" when unknown).
 */
public interface NavigationListener {
    void onBack();

    void onNavigate(String error);

    void onClose();
}
