/*
 * Shows a list of Video items. A timelapse, whose typeVideo equals the AUTO_TIMELAPSE record mode
 * name, gets the timelapse tile layout; any other video gets the layout from
 * video.apply(position). Since the view type is the layout id itself, onCreateViewHolder inflates
 * it and picks the holder class by it, and onBindViewHolder picks the bind by that class. The list
 * is the fragment's own, which it refills and notifies.
 */
package app.cameras;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.TimelapseViewHolder;
import app.adapter2.VideoViewHolder;
import app.contract.PositionListener;
import app.contract.SelectionListener;
import app.styles.ImageLoader;

import com.alvobex.controller.CameraConfig;
import com.ellaren.domain.model.Video;
import com.ellaren.global.R;

import java.util.List;

/**
 * Recordings as video cards, timelapses as timelapse tiles. Both report a tap as onItemClick and
 * the card's delete button as onDeleteClick, by position.
 */
class MyVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<Video> videos;
    private ImageLoader imageLoader;
    private SelectionListener listener;

    MyVideosAdapter(List<Video> videos, ImageLoader imageLoader, SelectionListener listener)
    {
	this.videos = videos;
	this.imageLoader = imageLoader;
	this.listener = listener;
    }

    static boolean isTimelapse(Video video)
    {
	// The constant is on the left, so a null typeVideo simply gives false.
	return CameraConfig.RecordMode.AUTO_TIMELAPSE.toString().equals(video.getTypeVideo());
    }

    @Override
    public int getItemViewType(int position)
    {
	// The type is the row's layout.
	Video video = videos.get(position);
	return isTimelapse(video) ? R.layout.adapter_timelapse : video.apply(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
	View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
	int width = Resources.getSystem().getDisplayMetrics().widthPixels;
	if (viewType == R.layout.adapter_timelapse)
	{
	    // A tile is a third of the screen width at 16:9; on a 1080 px wide screen that is 360 by
	    // 1080 * 9 / 48 = 202. A tile tap is reported as onItemClick with the holder's position.
	    return new TimelapseViewHolder(view, width / 3, width * 9 / 48, imageLoader, new PositionListener() {
		@Override
		public void onPosition(int position)
		{
		    listener.onItemClick(position);
		}
	    });
	}
	// Other videos get a full-width card and the listener itself, which carries both the tap and
	// the delete action.
	return new VideoViewHolder(view, width, imageLoader, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
	// The holder class, not the view type, chooses which bind is used.
	if (holder instanceof VideoViewHolder)
	{
	    ((VideoViewHolder) holder).bind(videos.get(position));
	}
	else
	{
	    // No video is playing here, so none is hidden (ids start at 1).
	    ((TimelapseViewHolder) holder).bind(videos.get(position), 0);
	}
    }

    @Override
    public int getItemCount()
    {
	return videos.size();
    }
}
