/*
 * Holds id, name, active and auto-renew flags; the constructor takes autoRenew before active.
 */
package app.subscription;

public class SubscriptionRecord {
    private int id;
    private String name;

    private boolean active;
    private boolean autoRenew;

    public SubscriptionRecord(int id, String name, boolean autoRenew, boolean active) {
        this.id = id;
        this.name = name;
        this.active = active;
        this.autoRenew = autoRenew;
    }
}
