/*
 * Binds a ConfigHeader by showing its title in a single TextView; the holder has no listener and
 * no state besides that view.
 */
package app.adapter2;

import android.view.View;
import android.widget.TextView;

import app.viewholder2.BaseViewHolder;

import com.ellaren.domain.model.ConfigHeader;
import com.ellaren.global.R;

public class TitleViewHolder extends BaseViewHolder<ConfigHeader> {

    private TextView titleText;

    public TitleViewHolder(View v) {
        super(v);
        titleText = (TextView) v.findViewById(R.id.title);
    }

    @Override
    public void bind(ConfigHeader item) {
        titleText.setText(item.getTitle());
    }
}
