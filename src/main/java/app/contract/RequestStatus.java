package app.contract;

/**
 * State of a setup step's request: DENIED (not done or failed), WAITING (in flight), RELEASED (done).
 */
public enum RequestStatus {
    DENIED,
    WAITING,
    RELEASED
}
