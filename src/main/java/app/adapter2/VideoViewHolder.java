/*
 * Binds a video card: title, relative time, and a thumbnail that depends on the video's processing
 * status. Ready videos get their shot image, processing videos get a spinner and a message, and
 * failed videos get an error placeholder in red. The user comes from TrialRepository once, at
 * construction; when present, the card loads that user's avatar and shows the delete button. Item
 * taps and delete taps both report the adapter position read at tap time.
 */
package app.adapter2;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.access.TrialRepository;
import app.styles.ImageLoader;
import app.contract.SelectionListener;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ellaren.domain.model.User;
import com.ellaren.domain.model.Video;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Video card. A tap on the card reports onItemClick and a tap on the delete button reports
 * onDeleteClick.
 */
public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView thumbnailView;
    private ImageView userImage;
    private TextView titleText;
    private TextView timeText;
    private TextView alertText;
    private ImageView deleteButton;
    private MaterialProgressBar progressWheel;
    private SelectionListener clickListener;
    private int thumbnailHeight;
    private int thumbnailWidth;
    /**
     * Loaded once per holder, so a change to the stored trial user is not seen by holders that
     * already exist.
     */
    private User user;
    private ImageLoader imageLoader;

    public VideoViewHolder(@NonNull View view, int thumbnailWidth, @NonNull ImageLoader imageLoader, final SelectionListener listener) {
        super(view);

        this.user = TrialRepository.getTrial(view.getContext());
        this.clickListener = listener;
        this.imageLoader = imageLoader;
        // The card is twice as wide as it is tall; for example, a width of 400 gives a height of
        // 200.
        this.thumbnailHeight = thumbnailWidth / 2;
        this.thumbnailWidth = thumbnailWidth;

        view.setOnClickListener(this);

        titleText = view.findViewById(R.id.video_title);
        timeText = view.findViewById(R.id.video_time);
        alertText = view.findViewById(R.id.txt_alert);
        thumbnailView = view.findViewById(R.id.thumbnail);
        userImage = view.findViewById(R.id.user_image);
        deleteButton = view.findViewById(R.id.btn_delete);
        progressWheel = view.findViewById(R.id.progress_wheel);

        // Registered once here; since the position is read inside onClick, it still matches the
        // bound item after recycling.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onDeleteClick(getAdapterPosition());
            }
        });
    }

    /**
     * Uses the system display density, with 160 dpi as scale 1: at 480 dpi, 20 dp becomes 60 px;
     * the result is rounded but returned as a float.
     */
    private float dpToPx(float dp)
    {
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    public void bind(final Video video) {
        WhiteLabelUtils.setTextIfNotEmpty(titleText, video.getTitle());
        WhiteLabelUtils.setTextIfNotEmpty(timeText, video.formatTimeAgo());

        ViewGroup.LayoutParams params = thumbnailView.getLayoutParams();

        // At 160 dpi with a width of 400, the thumbnail becomes 380 by 190 (400 − 20 and 200 −
        // 10).
        params.width = thumbnailWidth - (int) dpToPx(20);
        params.height = thumbnailHeight - (int) dpToPx(10);

        thumbnailView.setLayoutParams(params);
        // The image and background are cleared first, so a recycled card never shows the previous
        // video's thumbnail while the new one loads or when no branch below sets one.
        thumbnailView.setImageDrawable(null);
        thumbnailView.setBackground(null);

        // 1: ready, 0: still processing, 2: processing failed
        int status = video.getStatus();

        // Spinner and alert start hidden; a status outside 0, 1 and 2 leaves them hidden and the
        // thumbnail empty.
        progressWheel.setVisibility(View.GONE);
        alertText.setVisibility(View.GONE);

        if(status == 1) {
            WhiteLabelUtils.loadImage(imageLoader, video.getShotUrl(), thumbnailView);
            alertText.setVisibility(View.GONE);
        } else if(status == 0 || status == 2){
            alertText.setVisibility(View.VISIBLE);

            if(status == 0) {
                progressWheel.setVisibility(View.VISIBLE);
                thumbnailView.setBackgroundResource(R.drawable.rounded_no_image);
                alertText.setText(R.string.processing_video);
                alertText.setTextColor(Color.parseColor("#000000"));
            } else {
                alertText.setText(R.string.error_processing_video);
                thumbnailView.setBackgroundResource(R.drawable.placeholder_error);
                alertText.setTextColor(Color.parseColor("#ff0000"));
            }
        }

        if(user != null) {
            // DiskCacheStrategy.NONE makes Glide skip its disk cache, so the avatar is fetched
            // again rather than served from disk.
            WhiteLabelUtils.loadImageWithPlaceholders(imageLoader, user.getImage(), userImage,
                    20,
                    R.drawable.circle_button_shape, R.drawable.placeholder_no_user,
                    DiskCacheStrategy.NONE);

            // When there is no trial user, the avatar and delete button keep the state they
            // already had.
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if(clickListener != null)
            clickListener.onItemClick(getAdapterPosition());
    }
}
