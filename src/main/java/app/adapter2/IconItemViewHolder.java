/*
 * Shows a ConfigItem as a name with an icon whose drawable resource id is the item's value, and
 * reports the model's id to the QuantityListener when the row is tapped.
 */
package app.adapter2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.contract.QuantityListener;
import app.viewholder2.BaseViewHolder;

import com.ellaren.domain.model.ConfigItem;
import com.ellaren.global.R;

public class IconItemViewHolder extends BaseViewHolder<ConfigItem> implements View.OnClickListener {

    private TextView nameText;
    private ImageView iconImage;
    QuantityListener itemListener;

    public IconItemViewHolder(View v, QuantityListener clickListener) {
        super(v);
        nameText = (TextView) v.findViewById(R.id.name);
        iconImage = (ImageView) v.findViewById(R.id.icon);
        v.setOnClickListener(this);
        this.itemListener = clickListener;
    }

    @Override
    public void bind(ConfigItem item) {
        nameText.setText(item.getText());
        int icon = item.getValue();
        // A value of 0 skips setImageResource, so the icon keeps whatever it showed before.
        if (icon != 0)
            iconImage.setImageResource(icon);
    }

    @Override
    public void onClick(View v) {
        // The listener receives the model's id, not the adapter position.
        itemListener.onItemClick(getModel().getId());
    }
}
