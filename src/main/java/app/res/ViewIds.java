/*
 * Exposes one generated resource id as a constant in an uninstantiable holder.
 */
package app.res;

import com.ellaren.global.R;

public final class ViewIds {
    private ViewIds() {
    }

    public static final int layoutId = R.id.accountManageFragment;
}
