package app.billing;

/**
 * Defaults of the billing telemetry; BillingLogPayloads reads the level when it is initialised.
 */
final class BillingDefaults {
    static int level;

    private BillingDefaults() {
    }
}
