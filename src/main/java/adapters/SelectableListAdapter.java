/*
 * Shows CameraEvent rows inflated from two_line_list_item through SensorViewHolder, and handles
 * row clicks itself. The adapter is set as each row view's click listener and maps a clicked view
 * back to its position through the RecyclerView given at construction. The setters find an item by
 * id, change it in place and refresh the whole list; three of them also mute the item first. Items
 * are changed inside the caller's list, so the caller sees every change.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.SensorViewHolder;
import app.contract.ItemActionListener;

import com.ellaren.domain.model.CameraEvent;
import com.ellaren.global.R;

import java.util.List;

public class SelectableListAdapter extends RecyclerView.Adapter<SensorViewHolder> implements View.OnClickListener {
    private ItemActionListener listener;
    private RecyclerView recyclerView;
    private List<CameraEvent> items;

    public SelectableListAdapter(RecyclerView recyclerView, List<CameraEvent> items, ItemActionListener listener) {
        this.recyclerView = recyclerView;
        this.items = items;
        this.listener = listener;
    }

    /**
     * A linear search by id. When no item has the id it returns 0, so an unknown id resolves to
     * the first item; with an empty list, items.get then throws.
     */
    private int findPositionById(int id) {
        for(int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id)
                return i;
        }

        return 0;
    }

    /** Returns the item with the given id, or the first item when no item has it. */
    public CameraEvent getItemById(int id) {
        int position = findPositionById(id);
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(SensorViewHolder holder, int position) {
        CameraEvent item = items.get(position);
        holder.bind(item);
    }

    @Override
    public SensorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.two_line_list_item,parent, false);
        view.setOnClickListener(this);

        return new SensorViewHolder(view, listener);
    }


    /**
     * Mutes the item first if it is not muted yet, then sets its description. An unknown id
     * changes the first item.
     */
    public void setItemName(int id, String name) {
        CameraEvent selected = getItemById(id);
        if (selected != null) {
            if (!selected.isMuted())
                selected.setMuted(true);

            selected.setDescription(name);
            notifyDataSetChanged();
        }
    }

    /**
     * Follows the same order to set the pinned flag.
     */
    public void setItemChecked(int id, boolean checked) {
        CameraEvent selected = getItemById(id);
        if (selected != null) {
            if (!selected.isMuted())
                selected.setMuted(true);

            selected.setPinned(checked);
            notifyDataSetChanged();
        }
    }

    /**
     * Follows the same order to set the payload, which is stored as given.
     */
    public void setItemValue(int id, Object value) {
        CameraEvent selected = getItemById(id);
        if (selected != null) {
            if (!selected.isMuted())
                selected.setMuted(true);

            selected.setPayload(value);
            notifyDataSetChanged();
        }
    }

    /**
     * Changes only the title and leaves the muted flag as it is.
     */
    public void setItemLabel(int id, String label) {
        CameraEvent selected = getItemById(id);
        if (selected != null) {
            selected.setTitle(label);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode widened to long, so it changes whenever that hash changes.
        return items.get(position).hashCode();
    }

    /** Clicks on inactive rows are ignored; scheduled rows flip their pinned state, and rows
     *  with an id are passed to the listener. */
    @Override
    public void onClick(View view) {
        // A view that is no longer tied to an adapter position, for example during a removal,
        // gives NO_POSITION, and that click is dropped.
        int position = recyclerView.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION)
            return;
        CameraEvent item = items.get(position);
        if (!item.isActive())
            return;

        // A scheduled row toggles its pinned flag before the listener is called, so the listener
        // sees the new state.
        if (item.isScheduled()) {
            item.setPinned(!item.isPinned());
            notifyDataSetChanged();
        }

        // Items with an id of 0 or below are never passed to the listener.
        if (listener != null && item.getId() > 0)
            listener.onItemClick(item);

    }

}
