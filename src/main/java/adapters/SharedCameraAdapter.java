/*
 * Shows SettingItem share entries in rows inflated from shared_camera_itens through
 * SharedEmailViewHolder. Binding, removal and getItemCount all read this class's own items list,
 * not the base class's full and shown lists. A tap on a row's remove control comes back as a
 * position, is checked against the bounds, and passes the item to the VideoCallback. matchesFilter
 * always returns false.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter2.SharedEmailViewHolder;
import app.contract.PlayerContract;

import com.ellaren.domain.model.SettingItem;
import com.ellaren.global.R;

import java.util.ArrayList;

/** A list of a camera's share entries. */
public class SharedCameraAdapter extends FilterableListAdapter<SharedEmailViewHolder> {
    /**
     * This list, not the inherited ones, is the data the adapter shows.
     */
    private ArrayList<SettingItem> items;
    private PlayerContract.VideoCallback listener;

    public SharedCameraAdapter(ArrayList<SettingItem> hourItems, PlayerContract.VideoCallback listener) {
        items = hourItems;
        this.listener = listener;
    }

    @Override
    public void onItemsChanged() {

    }

    @Override
    public boolean matchesFilter(Object item, String filter) {
        return false;
    }

    @Override
    public void onBindViewHolder(SharedEmailViewHolder holder, int position) {
        // When the list is empty, the method returns without binding.
        if (getItemCount() == 0 || items.size() < position)
            return;

        SettingItem item = items.get(position);
        holder.bind(item);
    }

    @Override
    public SharedEmailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shared_camera_itens,parent, false);
        SharedEmailViewHolder holder = new SharedEmailViewHolder(view, new PlayerContract.ProgressCallback() {
            @Override
            public void onRemoveClick(int position) {
              // The position must be in 0..items.size()-1 and a listener must be set before the
              // item is read, so a stale position left over after removals is ignored.
              if (getItemCount() != 0 && position >= 0 && position < items.size() && listener != null) {
                 SettingItem item = items.get(position);
                 listener.onRemoveRequested(item);
              }
            }
            
        });
        
        return holder;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

}
