package controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alvobex.timeline.Timeline;
import com.ellaren.global.R;

/**
 * The timeline's bottom bar: a live button, enabled while the timeline shows the past; tapping it
 * goes back to live.
 */
public class TimelineControls extends LinearLayout {
    private final Timeline timeline;
    private final Button liveButton;

    public TimelineControls(Context context, Timeline timeline) {
        super(context);
        this.timeline = timeline;
        setGravity(Gravity.CENTER);
        liveButton = new Button(context);
        liveButton.setId(R.id.timeline_live_button);
        liveButton.setText(R.string.timeline_go_live);
        liveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TimelineControls.this.timeline.goLive(true);
            }
        });
        addView(liveButton);
    }

    /** Shows the bar for a newly bound camera. */
    public void resetControls() {
        setVisibility(VISIBLE);
        updateLiveState();
    }

    public void hideControls() {
        setVisibility(GONE);
    }

    /** The live button is enabled only away from live. */
    public void updateLiveState() {
        liveButton.setEnabled(!timeline.isLive());
    }
}
