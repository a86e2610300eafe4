/*
 * Backs a RecyclerView of cameras grouped under section headers, where a header row is a Camera2
 * whose getHeader is non-null. getItemViewType gives 0 for a header row and otherwise the layout
 * resource that onCreateViewHolder inflates directly. The sticky-header decoration uses
 * isHeaderPosition and getHeaderPositionFor to find the header above the top row, then bindHeader
 * to fill it. Enable and disable events from the holders reach the CameraListener only for camera
 * rows, looked up again by position when the event fires.
 */
package adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.CameraViewHolder;
import app.styles.ImageLoader;
import app.tasks.CameraListener;

import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;
import com.ellaren.utils.ByteUtils;
import com.ellaren.utils.StickyHeaderDecoration;

import java.util.ArrayList;

/** The camera list: section headers (a Camera2 with a header text) followed by their cameras,
 *  filtered by title. A tap opens the camera, a long press asks for its actions. */
public class CameraAdapter extends FilterableListAdapter<CameraViewHolder> implements StickyHeaderDecoration.StickyHeaderAdapter {
    private CameraListener listener;
    private ImageLoader imageLoader;
    private int selectedTab;

    public CameraAdapter(ArrayList<Camera2> items, int selectedTab, ImageLoader imageLoader, CameraListener listener) {
        // allItems and filteredItems start as the same list object, so the unfiltered view is the
        // given list itself.
        allItems = items;
        filteredItems = items;
        this.selectedTab = selectedTab;
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    private Camera2 getCamera(int position) {
        Object item = getItemAt(position);
        // Returns null for any item that is not a Camera2, which every caller here checks, except
        // bindHeader.
        return item instanceof Camera2 ? (Camera2) item : null;
    }

    @Override
    public void onItemsChanged() {

    }

    @Override
    public boolean matchesFilter(Object item, String filter) {
        // Header rows and untitled cameras never match, so a filter never keeps a header row.
        if (!(item instanceof Camera2) || ((Camera2) item).getHeader() != null || ((Camera2) item).getTitle() == null)
            return false;

        // Only the title is normalised and lowercased, so the filter must already be lowercase to
        // match; for example, the filter "Sala" never matches.
        return ByteUtils.removeDiacritics(((Camera2) item).getTitle()).toLowerCase().contains(filter);
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is a header row; a camera row's type is its layout.
        Camera2 camera = getCamera(position);
        // A non-Camera2 item also gets type 0 and is shown with the header layout. For a camera,
        // apply(selectedTab) returns the layout id used as its view type.
        return camera == null || camera.getHeader() != null ? 0 : camera.apply(selectedTab);
    }

    @Override
    public void onBindViewHolder(CameraViewHolder holder, int position) {
        Camera2 camera = getCamera(position);
        if (camera != null)
            holder.bind(camera);
    }

    @Override
    public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.adapter_camera_header : viewType, parent, false);
        // Two thumbnails in 16:9 per screen width.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
        // Each thumbnail is half the screen width at 16:9; on a 1080 px wide screen, width 540
        // gives height 540 * 9 / 16 = 303 after integer division.
        return new CameraViewHolder(view, viewType, width, width * 9 / 16, imageLoader, new CameraListener.StatusListener() {
            @Override
            public void onEnabled(int position) {
                Camera2 camera = getCamera(position);
                // onEnabled is reported as onCameraUpdated. Header rows, non-camera items and a
                // missing listener are ignored.
                if (listener != null && camera != null && camera.getHeader() == null)
                    listener.onCameraUpdated(camera);
            }

            @Override
            public void onDisabled(int position) {
                Camera2 camera = getCamera(position);
                // onDisabled is reported as onStatusChanged, together with the adapter position of
                // the row.
                if (listener != null && camera != null && camera.getHeader() == null)
                    listener.onStatusChanged(camera, position);
            }
        });
    }

    @Override
    public boolean isHeaderPosition(int position) {
        Camera2 camera = getCamera(position);
        return camera != null && camera.getHeader() != null;
    }

    @Override
    public int getHeaderPositionFor(int position) {
        // Walks back from the row itself to the nearest header at or above it. It returns
        // NO_POSITION when there is none, for example in a filtered list, where no headers match.
        for (int i = position; i >= 0; i--) {
            if (isHeaderPosition(i))
                return i;
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public int getHeaderLayoutRes(int headerPosition) {
        return R.layout.adapter_camera_header;
    }

    /**
     * headerPosition must be a header row; its header text fills header_text.
     */
    @Override
    public void bindHeader(View header, int headerPosition) {
        ((TextView) header.findViewById(R.id.header_text)).setText(getCamera(headerPosition).getHeader());
    }
}
