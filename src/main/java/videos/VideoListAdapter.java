/*
 * Adapts one mixed list to a RecyclerView. Each Integer entry is a header whose value is a string
 * resource, and each Video is a row: a timelapse card when isItemList() holds, an event row
 * otherwise. The same list backs the sticky-header decoration, which finds the nearest header at
 * or above any position. setSelectedVideo should come before rows are created and bound, since
 * dailyCount is read when event and header holders are made and selectedVideoId is passed to every
 * timelapse bind.
 */
package videos;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.ellaren.domain.model.Video;
import com.ellaren.global.R;
import com.ellaren.utils.StickyHeaderDecoration;

import java.util.List;

import app.adapter2.BaseViewHolder;
import app.adapter2.EventViewHolder;
import app.adapter2.TimelapseViewHolder;
import app.contract.PositionListener;
import app.styles.ImageLoader;

/**
 * The list under the video player: the playing video with its actions, then a header (a string
 * resource id) and the camera's other daily timelapses. Tapping a timelapse goes to itemCallback;
 * the playing one is hidden from the daily rows.
 */
public class VideoListAdapter extends RecyclerView.Adapter<BaseViewHolder> implements StickyHeaderDecoration.StickyHeaderAdapter {
    /**
     * TYPE_HEADER is for Integer entries; TYPE_DAILY and TYPE_VIDEO are chosen by
     * Video.isItemList().
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_DAILY = 2;

    private final Activity activity;
    /**
     * Holds Integer header entries and Video rows; any other type fails the cast in
     * getItemViewType.
     */
    private final List<Object> items;
    private final RequestManager requestManager;
    private final ImageLoader imageLoader;
    private final PositionListener.ItemCallback itemCallback;
    private final EventViewHolder.ActionListener actionListener;
    /**
     * Both stay zero until setSelectedVideo is called.
     */
    private int selectedVideoId;
    private int dailyCount;

    public VideoListAdapter(Activity activity, List<Object> items, RequestManager requestManager, ImageLoader imageLoader,
                            PositionListener.ItemCallback itemCallback, EventViewHolder.ActionListener actionListener) {
        this.activity = activity;
        this.items = items;
        this.requestManager = requestManager;
        this.imageLoader = imageLoader;
        this.itemCallback = itemCallback;
        this.actionListener = actionListener;
    }

    /** Marks the playing video and tells how many daily timelapses follow the header. */
    public void setSelectedVideo(int videoId, int dailyCount) {
        this.selectedVideoId = videoId;
        this.dailyCount = dailyCount;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof Integer) {
            return TYPE_HEADER;
        }
        return ((Video) item).isItemList() ? TYPE_DAILY : TYPE_VIDEO;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_DAILY) {
            View view = inflater.inflate(R.layout.adapter_timelapse, parent, false);
            // Timelapse cards are sized from the full display width, not the parent's. On a
            // 1080-pixel screen the two sizes are 360 and 202 (1080*9 = 9720, and 9720/48 = 202
            // with integer division).
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            return new TimelapseViewHolder(view, width / 3, width * 9 / 48, imageLoader, new PositionListener() {
                @Override
                public void onPosition(int position) {
                    // The holder reports NO_POSITION when it is not bound, and such taps are
                    // dropped. The item is looked up at tap time, so it follows list changes.
                    if (itemCallback != null && position != RecyclerView.NO_POSITION) {
                        itemCallback.onItem((Video) items.get(position));
                    }
                }
            });
        }
        int layout = viewType == TYPE_HEADER ? R.layout.adapter_video_daily_header : R.layout.adapter_video_event;
        // Header and event rows share EventViewHolder and are told apart by viewType. The last
        // flag says whether any daily timelapses follow; it is read at creation, so holders
        // already made keep the earlier value.
        return new EventViewHolder(inflater.inflate(layout, parent, false), viewType, activity, actionListener, dailyCount > 0);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof TimelapseViewHolder) {
            ((TimelapseViewHolder) holder).bind((Video) items.get(position), selectedVideoId);
        } else {
            ((EventViewHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean isHeaderPosition(int position) {
        // The range check lets the decoration ask about any position without an exception.
        return position >= 0 && position < items.size() && items.get(position) instanceof Integer;
    }

    @Override
    public int getHeaderPositionFor(int position) {
        // Walks back from the position, clamped to the last item, to the nearest header. For
        // example, items [video, header, daily, daily] give 1 for positions 1 to 3 and NO_POSITION
        // for 0.
        for (int i = Math.min(position, items.size() - 1); i >= 0; i--) {
            if (isHeaderPosition(i)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public int getHeaderLayoutRes(int headerPosition) {
        // Every header uses the same layout, so headerPosition is not needed.
        return R.layout.adapter_video_daily_header;
    }

    @Override
    public void bindHeader(View header, int headerPosition) {
        ((TextView) header.findViewById(R.id.header_text_daily_report)).setText((Integer) items.get(headerPosition));
    }
}
