package adapters;

import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.utils.ByteUtils;

import java.util.ArrayList;

/** A {@link RecyclerView.Adapter} combined with an implementation of {@link Filterable}. */
public abstract class FilterableListAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> implements Filterable {
    /**
     * The rows on screen. getItemAt and getItemCount read this list, never allItems.
     */
    protected ArrayList filteredItems = new ArrayList<>();
    // the items that matched the last non-empty filter
    private ArrayList<Object> removedItems;
    protected ArrayList allItems = new ArrayList<>();

    private String normalize(String input) {
        if (input == null)
            return "";

        String normalized = ByteUtils.removeDiacritics(input);
        return normalized.toLowerCase();
    }

    public abstract void onItemsChanged();

    public Object getItemAt(int position) {
        if (position < 0 || position >= getItemCount())
            return null;

        return filteredItems.get(position);
    }

    /** Drops a value from the items that matched the last filter. */
    void removeItem(Object value) {
        try {
            // removedItems stays null until the first non-empty filter. The exception this causes
            // is swallowed, so the call then does nothing.
            if (removedItems.size() > 0) {
                removedItems.remove(value);
            }
        } catch (Exception ignored) {}

    }

    /** @return whether {@code item} matches the normalized filter text */
    public abstract boolean matchesFilter(Object item, String filter);

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String filter = normalize(constraint.toString());
                ArrayList adapterObjects;
                // An empty filter, after removing diacritics and case, shows allItems itself
                // rather than a copy.
                if (filter.isEmpty())
                    adapterObjects = allItems;
                else {
                    removedItems = new ArrayList<>();
                    for (Object item : allItems) {
                        if (matchesFilter(item, filter))
                            removedItems.add(item);

                    }

                    // Called only for a non-empty filter, after every match has been collected.
                    onItemsChanged();
                    adapterObjects = removedItems;
                }
                
                FilterResults results = new FilterResults();
                results.values = adapterObjects;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                try {
                    // results.values is the list built in performFiltering; it becomes the shown
                    // list here, on the main thread, before the refresh.
                    filteredItems = (ArrayList)results.values;
                } catch (Exception ignored) {}
                
                notifyDataSetChanged();
            }

        };

    }

    @Override
    public int getItemCount() {
        return filteredItems != null ? filteredItems.size() : 0;
    }

}
