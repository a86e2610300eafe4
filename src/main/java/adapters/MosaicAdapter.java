/*
 * A FilterableListAdapter of CameraGroup items, each bound by a MosaicViewHolder. The constructor
 * makes the given list both the full list and the shown list, so the whole list shows until a
 * filter runs. The base filter then calls matchesFilter with normalized text and swaps the shown
 * list. Taps come back as a position and are resolved against the shown list, which may be
 * filtered, before they reach the GroupCallback.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter2.MosaicViewHolder;
import app.contract.GroupContract;

import com.ellaren.domain.model.CameraGroup;
import com.ellaren.global.R;
import com.ellaren.utils.ByteUtils;

import java.util.ArrayList;

/** A filterable list of camera groups, matched by title. */
public class MosaicAdapter extends FilterableListAdapter<MosaicViewHolder> {
    private GroupContract.GroupCallback listener;

    public MosaicAdapter(ArrayList<CameraGroup> items, GroupContract.GroupCallback listener) {
        // Both fields point to the same list object until a filter replaces the shown list.
        allItems = items;
        filteredItems = items;

        this.listener = listener;
    }

    @Override
    public void onItemsChanged() {

    }

    @Override
    public boolean matchesFilter(Object item, String filter) {
        // An item that is not a CameraGroup never matches.
        if (!(item instanceof CameraGroup))
            return false;

        // The title and the filter are both stripped of diacritics and lowercased, so the title
        // "Área Externa" matches the filter "area".
        String tag = ByteUtils.removeDiacritics(((CameraGroup)item).getTitle()).toLowerCase();
        return tag.contains(filter.toLowerCase());
    }

    @Override
    public void onBindViewHolder(MosaicViewHolder holder, int index) {
        Object object = getItemAt(index);
        if (object instanceof CameraGroup) {
            CameraGroup item = (CameraGroup)object;
            holder.bind(item);
        }

    }

    @Override
    public MosaicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mosaic_item, parent, false);
        MosaicViewHolder holder = new MosaicViewHolder(view, new GroupContract.GroupCallback() {
            @Override
            public void onGroupSelected(Object object) {
                if (listener != null) {
                    // The holder passes its position boxed as an Object, and this cast unboxes it
                    // to an int; any value that is not an Integer throws ClassCastException.
                    Object item = getItemAt((int)object);
                    if (item != null)
                        listener.onGroupSelected(item);

                }

            }

        });

        return holder;
    }

}
