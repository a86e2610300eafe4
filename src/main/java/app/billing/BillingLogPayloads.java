package app.billing;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzhv;
import com.google.android.gms.internal.play_billing.zzhx;
import com.google.android.gms.internal.play_billing.zzic;
import com.google.android.gms.internal.play_billing.zzie;
import com.google.android.gms.internal.play_billing.zzig;
import com.google.android.gms.internal.play_billing.zzil;

/**
 * Builds logging payloads used by billing telemetry.
 *
 * <p>Failures are logged and yield {@code null}.
 */
public final class BillingLogPayloads {
    public static final int logLevel;

    static {
        // logLevel is always 0 once the class is initialised.
        logLevel = 0;
        // Reading the field makes BillingDefaults initialize first.
        int defaultLevel = BillingDefaults.level;
    }

    /**
     * Never throws; any failure is logged and null is returned. Optional fields are written only
     * when present: the sub-response code only when nonzero, sdkType and queryId only when non-null.
     */
    public static zzhx buildLoggingPayload(zzie sdkType, int responseCode, BillingResult billingResult, String queryId, zzil type) {
        try {
            zzic detailsBuilder = zzig.zzc();
            detailsBuilder.zzo(billingResult.getResponseCode());
            detailsBuilder.zzl(billingResult.getDebugMessage());
            if (billingResult.getOnPurchasesUpdatedSubResponseCode() != 0) {
                detailsBuilder.zzm(billingResult.getOnPurchasesUpdatedSubResponseCode());
            }
            if (sdkType != null) {
                detailsBuilder.zzn(sdkType);
            }
            if (queryId != null) {
                detailsBuilder.zza(queryId);
            }

            zzhv payloadBuilder = zzhx.zzc();
            payloadBuilder.zzl(detailsBuilder);
            payloadBuilder.zzp(responseCode);

            // A null type throws here and is caught, so the method returns null.
            if (!type.equals(zzil.zza)) {
                payloadBuilder.zza(type);
            }
            return (zzhx) payloadBuilder.zze();
        } catch (Throwable t) {
            zzc.zzo("BillingLogger", "Unable to create logging payload", t);
            return null;
        }
    }
}
