/*
 * Shows a name and, when its timestamp is non-zero, the time of that timestamp as hours and
 * minutes.
 */
package app.adapter2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.domain.model.NamedTimestamp;
import com.ellaren.global.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SimpleTextViewHolder extends RecyclerView.ViewHolder {

    private TextView titleText;
    private TextView timeText;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());

    public SimpleTextViewHolder(View v) {
        super(v);
        titleText = (TextView) v.findViewById(R.id.text1);
        timeText = (TextView) v.findViewById(R.id.text2);
    }

    public void bind(NamedTimestamp item) {
        titleText.setText(item.getName());
        // A zero timestamp skips setText, so a recycled row keeps the previous item's time text.
        if (item.getTimestamp() != 0) {
            timeText.setText(dateFormat.format(item.getTimestamp()));
        }
    }
}
