/*
 * Shows NamedTimestamp items as rows inflated from two_line_list_item, each bound by a
 * SimpleTextViewHolder; this adapter sets no click handling. The list is the caller's, kept by
 * reference, so the caller must notify the adapter after changing it.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.SimpleTextViewHolder;

import com.ellaren.domain.model.NamedTimestamp;
import com.ellaren.global.R;

import java.util.ArrayList;
import java.util.List;

/** A list whose rows are shown as two lines of text each. */
public class TwoLineAdapter extends RecyclerView.Adapter<SimpleTextViewHolder> {
    private List<NamedTimestamp> items = new ArrayList<NamedTimestamp>();

    public TwoLineAdapter(List<NamedTimestamp> items) {
        // Replaces the empty default list; a null argument makes getItemCount throw.
        this.items = items;
    }

    @Override
    public void onBindViewHolder(SimpleTextViewHolder holder, int position) {
        NamedTimestamp item = items.get(position);
        holder.bind(item);
    }

    @Override
    public SimpleTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.two_line_list_item, parent, false);
        return new SimpleTextViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
