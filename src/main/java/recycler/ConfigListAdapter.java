package recycler;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.domain.model.ConfigItem;

import java.util.List;

import app.adapter2.IconItemViewHolder;
import app.functional.IntTransform;
import holders.ConfigViewHolderFactory;

/**
 * The settings menu rows. Each row's layout is the one its item names through apply; the holder
 * gets the item as its model, so a tap reports the item's id.
 */
public class ConfigListAdapter extends RecyclerView.Adapter<IconItemViewHolder> {

    private final List<IntTransform> items;
    private final ConfigViewHolderFactory factory;
    private final LayoutInflater inflater;

    public ConfigListAdapter(List<IntTransform> items, ConfigViewHolderFactory factory, LayoutInflater inflater) {
        this.items = items;
        this.factory = factory;
        this.inflater = inflater;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).apply(position);
    }

    @Override
    public IconItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return factory.create(inflater.inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(IconItemViewHolder holder, int position) {
        ConfigItem item = (ConfigItem) items.get(position);
        holder.setModel(item);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
