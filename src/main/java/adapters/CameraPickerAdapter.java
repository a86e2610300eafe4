/*
 * Shows a list of StreamConfig items in rows inflated from layout_model_cameras, and each row is
 * bound by a CameraCompanyViewHolder. A tap comes back from the holder as a position only. That
 * position is checked against the list bounds through getItemAt, and the matching item goes to the
 * ChoiceCallback given at construction. The list is kept by reference, so the adapter always reads
 * the caller's current contents.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.CameraCompanyViewHolder;
import app.contract.ChoiceContract;

import com.ellaren.domain.model.StreamConfig;
import com.ellaren.global.R;

import java.util.List;

/** A list of camera models; choosing a row passes its item to the listener. */
public class CameraPickerAdapter extends RecyclerView.Adapter<CameraCompanyViewHolder> {
    private ChoiceContract.ChoiceCallback listener;
    private List<StreamConfig> items;

    public CameraPickerAdapter(List<StreamConfig> items, ChoiceContract.ChoiceCallback listener) {
        this.listener = listener;
        this.items = items;

    }

    /**
     * Returns null for any position outside 0..getItemCount()-1, such as -1 or a position that
     * went stale after the list shrank, so callers skip it instead of throwing.
     */
    public Object getItemAt(int position) {
        if(position < 0 || position >= getItemCount())
            return null;

        return items.get(position);
    }

    @Override
    public void onBindViewHolder(CameraCompanyViewHolder holder, int position) {
        StreamConfig item = (StreamConfig)getItemAt(position);
        if (item != null)
            holder.bind(item);
    }

    @Override
    public CameraCompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_model_cameras,parent, false);
        // The holder reports only a position, so the item is looked up at tap time and reflects
        // what the list holds at that moment.
        CameraCompanyViewHolder holder = new CameraCompanyViewHolder(view, new ChoiceContract() {
            @Override
            public void onChoice(int position) {
                StreamConfig item = (StreamConfig)getItemAt(position);
                if (item != null)
                    listener.onChoiceMade(item);

            }

        });

        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
