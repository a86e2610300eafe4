/*
 * Base RecyclerView holder that captures the item view's Context when it is built and stores a
 * model set from outside; subclasses must implement bind and may override the empty attach, detach
 * and recycle hooks.
 */
package app.viewholder2;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.functional.IntTransform;

public abstract class BaseViewHolder<T extends IntTransform> extends RecyclerView.ViewHolder {
    private final Context context;
    private T model;

    public BaseViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    public abstract void bind(T t);

    public Context getContext() {
        return context;
    }

    public T getModel() {
        return model;
    }

    public void setModel(T t) {
        model = t;
    }

    public void onAttached() {
    }

    public void onDetached() {
    }

    public void onRecycled() {}
}
