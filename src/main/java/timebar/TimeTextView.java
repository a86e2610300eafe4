/*
 * Centered text view styled entirely from resources: top-bar text color, a rounded white
 * background and a text size read from a dimension. It keeps the Timeline it is given but sets no
 * text itself.
 */
package timebar;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.alvobex.timeline.Timeline;
import com.ellaren.global.R;

/**
 * The time under the time bar, as text.
 */
public class TimeTextView extends AppCompatTextView {
    private final Timeline timeline;

    public TimeTextView(Context context, Timeline timeline) {
        super(context);
        this.timeline = timeline;
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.timeline_topbar_text_color));
        // getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.timeline_timetext_text_size));
        setBackgroundResource(R.drawable.shape_rounded_white);
    }
}
