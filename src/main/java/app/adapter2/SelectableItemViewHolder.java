/*
 * Shows a text label with a radio button. bind always resets the button to unchecked. A tap on
 * either the label or the button checks it and reports the button and the adapter position to the
 * RadioSelectionListener.
 */
package app.adapter2;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tasks.RadioSelectionListener;

import com.ellaren.global.R;

public class SelectableItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView itemText;
    private RadioButton radioButton;
    private RadioSelectionListener selectListener;

    public SelectableItemViewHolder(View v, RadioSelectionListener selectListener) {
        super(v);
        itemText = (TextView) v.findViewById(R.id.txt_item_list);
        radioButton = (RadioButton) v.findViewById(R.id.radioButton);
        radioButton.setOnClickListener(this);
        itemText.setOnClickListener(this);
        this.selectListener = selectListener;
    }

    public void bind(int textResId) {
        itemText.setText(textResId);
        radioButton.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        // This holder never unchecks other rows; each row is reset to unchecked only when it is
        // bound again.
        radioButton.setChecked(true);
        selectListener.onButtonSelected(radioButton, getAdapterPosition());
    }
}
