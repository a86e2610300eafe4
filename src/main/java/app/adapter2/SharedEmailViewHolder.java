/*
 * Shows one shared email entry with a status icon and a delete button. The icon's glyph string and
 * colour depend on whether the SettingItem is enabled, and the delete button reports the row's
 * adapter position through onRemoveClick.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contract.PlayerContract;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.SettingItem;
import com.ellaren.global.R;

public class SharedEmailViewHolder extends RecyclerView.ViewHolder {

    private ImageView statusIcon;
    private ImageButton trashButton;
    private TextView sharedEmailText;
    private PlayerContract.ProgressCallback listener;
    private Context context;

    public SharedEmailViewHolder(View v, PlayerContract.ProgressCallback listener) {
        super(v);
        context = v.getContext();
        this.listener = listener;
        statusIcon = (ImageView) v.findViewById(R.id.img_status);
        trashButton = (ImageButton) v.findViewById(R.id.btn_trash);
        sharedEmailText = (TextView) v.findViewById(R.id.txt_email_shared);
    }

    public void bind(SettingItem item) {
        // Enabled items use the on glyph in dark green and others the off glyph in light blue; the
        // black second colour is passed to setSettingsIconIO in both cases.
        int charCode = item.isEnabled() ? R.string.ic_status_on : R.string.ic_status_off;
        int color1 = item.isEnabled() ? android.R.color.holo_green_dark : R.color.light_blue_3;
        int color2 = R.color.black;
        Utils.setSettingsIconIO(context, statusIcon, charCode, color1, color2);
        sharedEmailText.setText(item.getValue());
        // Each bind replaces the previous listener. The listener reads getAdapterPosition() at
        // click time, so it reports the row's current position rather than the one it had when
        // bound.
        trashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRemoveClick(getAdapterPosition());
                }
            }
        });
    }
}
