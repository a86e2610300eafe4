package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ProfileConfigViewHolder;
import app.contract.FormListener;
import app.functional.IntTransform;
import app.styles.ImageLoader;

import com.ellaren.global.R;

import java.util.ArrayList;

/** The profile settings list: headers, the user form and entries, each shown by one row type. */
public class ConfigAdapter extends RecyclerView.Adapter<ProfileConfigViewHolder> {
    private ArrayList<IntTransform> items;
    private ImageLoader imageLoader;
    private FormListener listener;

    public ConfigAdapter(ArrayList<IntTransform> items, ImageLoader imageLoader, FormListener listener) {
        this.items = items;
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).apply(position);
    }

    @Override
    public ProfileConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout holds the three sections; the holder shows the one that matches the item.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_config_user, parent, false);
        return new ProfileConfigViewHolder(view, imageLoader, listener);
    }

    @Override
    public void onBindViewHolder(ProfileConfigViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
