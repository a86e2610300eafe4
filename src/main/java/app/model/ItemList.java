/*
 * ArrayList of labeled items that also keeps the Context passed to its subclass constructor.
 */
package app.model;

import android.content.Context;

import java.util.ArrayList;

public abstract class ItemList<T extends LabeledItem> extends ArrayList<T> {

    private final Context context;

    protected ItemList(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
