package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.SelectableItemViewHolder;
import app.tasks.RadioSelectionListener;

import com.ellaren.domain.model.CameraDeletionReason;
import com.ellaren.global.R;

import java.util.List;

/** The delete dialog's rows. Their radio buttons are mutually exclusive: checking one unchecks
 *  the one checked before. */
public class DeleteItemsAdapter extends RecyclerView.Adapter<SelectableItemViewHolder> {
    private RadioSelectionListener.ItemListener listener;
    private List<CameraDeletionReason> items;
    /**
     * The radio button checked last. It is shared by every holder this adapter creates, so
     * checking a button in any row unchecks this one.
     */
    private RadioButton selectedButton;

    public DeleteItemsAdapter(List<CameraDeletionReason> items, RadioSelectionListener.ItemListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /** @return the text resource of the row at {@code position}, or 0 when it is out of range */
    public int getItemIdentifier(int position) {
        // 0 marks no row, and onBindViewHolder skips binding for it.
        if (position < 0 || position >= getItemCount())
            return 0;

        CameraDeletionReason option = items.get(position);

        return option.getTextRes();
    }

    @Override
    public void onBindViewHolder(SelectableItemViewHolder holder, int position) {
        int itemText = getItemIdentifier(position);
        // A 0 text resource, which is also what an out-of-range position returns, leaves the
        // holder without a bind.
        if (itemText != 0)
            holder.bind(itemText);
    }

    @Override
    public SelectableItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itens_delete_layout, parent, false);
        SelectableItemViewHolder holder = new SelectableItemViewHolder(view, new RadioSelectionListener() {
            @Override
            public void onButtonSelected(RadioButton radioBtn, int index) {
                // mutually-exclusive choices: uncheck the previous and notify the listener of this position
                if (selectedButton != null)
                    selectedButton.setChecked(false);

                selectedButton = radioBtn;

                if (listener != null)
                    listener.onItemSelected(items.get(index));
            }
        });

        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which also makes every getItemIdentifier call return 0.
        return items != null ? items.size() : 0;
    }
    
}
