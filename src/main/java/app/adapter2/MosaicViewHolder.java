/*
 * Shows a camera group's title and reports a tap anywhere on the row to GroupCallback with the
 * row's adapter position. The click handler is registered once in the constructor, and bind only
 * updates the text.
 */
package app.adapter2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.contract.GroupContract;

import com.ellaren.domain.model.CameraGroup;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

public class MosaicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView nameText;
    private GroupContract.GroupCallback listener;

    public MosaicViewHolder(@NonNull View view, GroupContract.GroupCallback listener) {
        super(view);

        this.listener = listener;

        nameText = view.findViewById(R.id.mosaic_name);

        view.setOnClickListener(this);
    }

    public void bind(final CameraGroup group) {
        WhiteLabelUtils.setTextIfNotEmpty(nameText, group.getTitle());
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition reads the position at tap time, so it stays correct after recycling
        // but can be RecyclerView.NO_POSITION while the item is being removed.
        if(listener != null)
            listener.onGroupSelected(getAdapterPosition());
    }
}
