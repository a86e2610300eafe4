/*
 * Shows a timelapse card with a thumbnail, title, camera name, duration and start date, and
 * reports a tap on the card to PositionListener with its adapter position. The adapter supplies
 * the thumbnail's width and height once, and every bind applies them. A row whose video id equals
 * the bound position is collapsed instead of filled.
 */
package app.adapter2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.contract.PositionListener;
import app.styles.ImageLoader;

import com.ellaren.domain.model.Video;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

public class TimelapseViewHolder extends BaseViewHolder implements View.OnClickListener {
    private ImageView thumbnailView;
    private TextView titleText;
    private TextView localText;
    private TextView durationText;
    private TextView requisitionText;
    private LinearLayout timelapseLayout;
    private int height;
    private int width;
    private ImageLoader imageLoader;
    private PositionListener clickListener;

    public TimelapseViewHolder(@NonNull View view, int width, int height, @NonNull ImageLoader imageLoader, PositionListener clickListener) {
        super(view);

        this.imageLoader = imageLoader;
        this.clickListener = clickListener;
        this.height = height;
        this.width = width;
        view.setOnClickListener(this);

        titleText = view.findViewById(R.id.title);
        localText = view.findViewById(R.id.local);
        durationText = view.findViewById(R.id.duration);
        requisitionText = view.findViewById(R.id.requisition);
        thumbnailView = view.findViewById(R.id.thumbnail);
        timelapseLayout = view.findViewById(R.id.linear_timelapse);
    }

    public void bind(final Video video, int position) {
        // Example: a video with id 3 bound at position 3 is collapsed, while id 7 at position 3 is
        // shown.
        if(video.getId() == position) {
            timelapseLayout.setVisibility(View.GONE);
            timelapseLayout.getLayoutParams().height = 0;
        } else {
            timelapseLayout.setVisibility(View.VISIBLE);
            // The height goes back to WRAP_CONTENT because a recycled holder may still carry the 0
            // set by the collapse branch.
            timelapseLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            ViewGroup.LayoutParams params = thumbnailView.getLayoutParams();

            // The same fixed size goes on every thumbnail before the image is loaded, so cards
            // line up whatever size the image is.
            params.width = width;
            params.height = height;

            thumbnailView.setLayoutParams(params);

            WhiteLabelUtils.loadImage(imageLoader, video.getShotUrl(), thumbnailView);

            WhiteLabelUtils.setTextIfNotEmpty(titleText, video.getTitle());
            WhiteLabelUtils.setTextIfNotEmpty(localText, video.getCameraTitle());
            WhiteLabelUtils.setTextIfNotEmpty(durationText, video.formatDuration());
            WhiteLabelUtils.setTextIfNotEmpty(requisitionText, video.formatStartDate());

            // Duration and title are made visible again on each bind, in case another state of the
            // layout hid them.
            durationText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Any exception thrown by the listener is swallowed, so a failing callback leaves the tap
        // with no effect.
        try {
            if (clickListener != null)
                clickListener.onPosition(this.getAdapterPosition());
        } catch(Exception ignored){}
    }
}
