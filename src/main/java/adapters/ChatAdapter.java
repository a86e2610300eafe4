/*
 * Base adapter for filterable lists whose items implement IntTransform. apply(position) gives the
 * row's layout resource, which serves as both the view type and the layout that is inflated.
 * setItemFactory must be called before any row is created, because onCreateViewHolder inflates
 * with the stored inflater and asks the factory for the holder. release drops both.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.functional.IntTransform;
import app.viewholder2.BaseViewHolder;

import factories.ItemViewFactory;
import recycler.ReleasableAdapter;

import java.util.ArrayList;

/** A filterable list whose rows are built by an {@link ItemViewFactory}; each item picks its own
 *  row layout through {@link IntTransform#apply(int)}. */
public abstract class ChatAdapter<T extends IntTransform> extends FilterableListAdapter<BaseViewHolder> implements ReleasableAdapter {
    private ItemViewFactory itemFactory;
    private LayoutInflater inflater;

    public ChatAdapter(ArrayList<T> items) {
        allItems = items;
        filteredItems = items;
    }

    public void setItemFactory(ItemViewFactory itemFactory, LayoutInflater inflater) {
        this.itemFactory = itemFactory;
        this.inflater = inflater;
    }

    /**
     * Position in the currently shown list, as indexOf reports it, so an item that is not shown
     * gives -1.
     */
    public int getPositionOf(T item) {
        return filteredItems.indexOf(item);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // apply receives the position, so the same item can choose a different layout at a
        // different position.
        return ((IntTransform) getItemAt(position)).apply(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return itemFactory.create(viewType, inflater.inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        IntTransform item = (IntTransform) getItemAt(position);
        // The holder gets the item as its model before bind runs.
        holder.setModel(item);
        holder.bind(item);
    }

    @Override
    public void release() {
        // After release, setItemFactory must be called again before any new row is created.
        itemFactory = null;
        inflater = null;
    }
}
