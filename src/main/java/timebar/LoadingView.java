package timebar;

import android.content.Context;
import android.view.View;

import com.alvobex.timeline.Timeline;
import com.ellaren.global.R;

/**
 * The time bar: a line across the timeline at the time shown by the time text.
 */
public class LoadingView extends View {
    private final Timeline timeline;

    public LoadingView(Context context, Timeline timeline) {
        super(context);
        this.timeline = timeline;
        setBackgroundColor(getResources().getColor(R.color.timeline_timebar_color));
    }
}
