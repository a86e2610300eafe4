/*
 * Converts dp to pixels by screen density and truncates: at density 1.5, 3 dp gives 4.5, returned
 * as 4.
 */
package display;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp to pixel conversion.
 */
public class DimensionUtils {
    public static int toPixels(Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
