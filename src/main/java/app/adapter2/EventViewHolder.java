/*
 * Binds one of two row kinds, chosen once by viewType in the constructor: kind 0 is a section
 * header that shows a string resource, and any other value is a video row with details and four
 * action buttons. The constructor looks up only the views of its own kind, so the views of the
 * other kind stay null and bind must get a matching object: an Integer for headers and a Video
 * otherwise, or the cast fails. Each video bind resets icons, visibilities and click handlers,
 * because recycled holders keep what the previous item set. Button taps go to ActionListener
 * without a position or video, so the listener passed in must already know its item.
 */
package app.adapter2;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ellaren.domain.model.Video;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;
import com.alvobex.controller.CameraConfig;

public class EventViewHolder extends BaseViewHolder {
    private TextView titleText;
    private TextView downloadButton;
    private TextView localText;
    private TextView durationText;
    private TextView dateText;
    private TextView requisitionText;
    private RelativeLayout headerVideoLayout;
    private TextView printButton;
    private TextView shareButton;
    private ImageView titleButton;
    private TextView titleRequisitionText;
    private LinearLayout localLayout;
    private LinearLayout durationLayout;
    private LinearLayout dateLayout;
    private LinearLayout requisitionLayout;
    /**
     * Assigned only for video rows; on header holders it stays null.
     */
    private ActionListener listener;

    private TextView headerText;
    private LinearLayout headerLayout;

    private Activity activity;
    private int viewType;

    /**
     * Fixed for the holder's lifetime; bind hides the header layout when it is false.
     */
    private boolean headerVisible;

    public EventViewHolder(@NonNull View view, int viewType, Activity activity, ActionListener listener, boolean headerVisible) {
        super(view);
        
        this.activity = activity;
        this.viewType = viewType;
        this.headerVisible = headerVisible;

        // Zero selects the header views; every other value selects the video views.
        if(viewType == 0) {
            headerText = view.findViewById(R.id.header_text_daily_report);
            headerLayout = view.findViewById(R.id.layout_header);
        } else {
            this.listener = listener;
            
            titleText = view.findViewById(R.id.title);
            downloadButton = view.findViewById(R.id.btn_download);
            localText = view.findViewById(R.id.local);
            durationText = view.findViewById(R.id.duration);
            dateText = view.findViewById(R.id.date);
            requisitionText = view.findViewById(R.id.requisition);
            headerVideoLayout = view.findViewById(R.id.layout_adapter_video_header);
            printButton = view.findViewById(R.id.btn_print_video);
            shareButton = view.findViewById(R.id.btn_share);
            titleButton = view.findViewById(R.id.btn_title);
            titleRequisitionText = view.findViewById(R.id.title_requisition);

            localLayout = view.findViewById(R.id.linear_local);
            durationLayout = view.findViewById(R.id.linear_duration);
            dateLayout = view.findViewById(R.id.linear_date);
            requisitionLayout = view.findViewById(R.id.linear_requisition);
        }
    }

    /**
     * Passing the activity theme lets theme attributes inside the vector drawables resolve;
     * activity must be non-null by the time bind calls setIcons.
     */
    private Drawable getThemedDrawable(int resId) {
        return activity.getResources().getDrawable(resId, activity.getTheme());
    }

    /**
     * Each icon goes in the top slot, so it is drawn above the button label.
     */
    private void setIcons() {
        printButton.setCompoundDrawablesWithIntrinsicBounds(null, getThemedDrawable(R.drawable.vector_print_screen), null, null);
        downloadButton.setCompoundDrawablesWithIntrinsicBounds(null, getThemedDrawable(R.drawable.vector_download), null, null);
        shareButton.setCompoundDrawablesWithIntrinsicBounds(null, getThemedDrawable(R.drawable.vector_share), null, null);
    }

    public void bind(final Object object) {
        if(viewType == 0) {
            // The cast Integer is unboxed and passed to setText(int), so it must be a string
            // resource id; a null object throws when unboxed.
            headerText.setText( (Integer) object);
            headerLayout.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        } else {
            final Video video = (Video) object;

            setIcons();

            WhiteLabelUtils.setTextIfNotEmpty(titleText, video.getTitle());
            WhiteLabelUtils.setTextIfNotEmpty(localText, video.getCameraTitle());
            // AUTO_TIMELAPSE videos show their start date and time, and every other type shows the
            // created date; getTypeVideo must be non-null or equals throws.
            WhiteLabelUtils.setTextIfNotEmpty(requisitionText, video.getTypeVideo().equals(CameraConfig.RecordMode.AUTO_TIMELAPSE.toString()) ? video.formatStartDateTime() : video.formatCreatedDate());
            WhiteLabelUtils.setTextIfNotEmpty(durationText, video.formatDuration());

            // These three rows are made visible on every bind, because only the date row is hidden
            // below.
            localLayout.setVisibility(View.VISIBLE);
            requisitionLayout.setVisibility(View.VISIBLE);
            durationLayout.setVisibility(View.VISIBLE);

            // USER_RECORD and empty-type videos keep the date row with the start date; any other
            // type hides it and relabels the requisition title as an event.
            if(video.getTypeVideo().equals(CameraConfig.RecordMode.USER_RECORD.toString()) || video.getTypeVideo().equals("")){
                dateLayout.setVisibility(View.VISIBLE);
                WhiteLabelUtils.setTextIfNotEmpty(dateText, video.formatStartDate());
            } else {
                dateLayout.setVisibility(View.GONE);
                titleRequisitionText.setText(R.string.video_event);
            }

            // Click handlers are replaced on every bind rather than set once, so a recycled holder
            // never keeps a handler from a different row.
            downloadButton.setEnabled(true);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The null check covers a listener that was passed as null.
                    if (listener != null)
                        listener.onDownloadClick();
                }
            });
            titleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onTitleClick();
                }
            });

            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onPrintClick();
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onShareClick();
                }
            });
        }
    }

    /**
     * Callbacks carry no arguments, so the implementation must tie itself to a single row.
     */
    public interface ActionListener {
        void onDownloadClick();

        void onTitleClick();

        void onPrintClick();

        void onShareClick();
    }
}
