/*
 * Static helpers for subscriptions: normalizing coupons, mapping period codes to day counts, and
 * formatting UTC timestamps.
 */
package app.subscription;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class SubscriptionUtils {
    private static DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);

    public static String couponOrEmpty(Subscription subscription) {
        // Null or whitespace-only coupons become ""; any other coupon is returned untrimmed.
        if (subscription.getCoupon() == null || subscription.getCoupon().trim().equals("")) {
            return "";
        } else {
            return subscription.getCoupon();
        }
    }

    /**
     * Unknown period codes give 0, and a null period throws from the string switch. Example:
     * "30dias" gives 30.
     */
    public static int periodDays(Subscription subscription) {
        switch (subscription.getPeriod()) {
            case "180dias":
                return 180;

            case "360dias":
                return 360;

            case "1dia":
                return 1;

            case "3dias":
                return 3;

            case "7dias":
                return 7;

            case "15dias":
                return 15;

            case "30dias":
                return 30;

            case "60dias":
                return 60;

            case "90dias":
                return 90;

            default:
                return 0;
        }
    }

    /**
     * Synchronized because SimpleDateFormat is not thread-safe and this instance is shared.
     * Minutes precision plus a literal "00" for seconds: time 0 gives 19700101000000.
     */
    public static synchronized String formatTimestamp(long time) {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(time) + "00";
    }
}
