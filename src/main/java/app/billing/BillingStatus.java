/*
 * Holds an integer status code and a message, both fixed at construction.
 */
package app.billing;

public final class BillingStatus {

    private final int code;
    private final String message;

    public BillingStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

}
