/*
 * Shows NotificationHistory items in rows inflated from item_notification_history through
 * NotificationViewHolder, with row sizes taken from a thumbnail width. Paging is driven from
 * binding. While loading more is enabled, binding the row at about 70% of the list, or the last
 * row, gives the listener the date of the last shown item. disableLoadMore and enableLoadMore turn
 * this on and off. matchesFilter always returns false, so empty filter text restores the full list
 * and any other text leaves it empty.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter2.NotificationViewHolder;
import app.styles.ImageLoader;

import com.ellaren.domain.interactors.CameraListCallback;
import com.ellaren.domain.model.NotificationHistory;
import com.ellaren.global.R;

import java.util.ArrayList;

/** The notification history list. It asks the listener for more items as the list nears its end,
 *  while loading more is enabled. */
public class NotificationHistoryAdapter extends FilterableListAdapter<NotificationViewHolder> {
    private CameraListCallback.CameraEventCallback listener;
    private boolean loadMoreEnabled;
    private int itemWidth;
    private ImageLoader imageLoader;

    public NotificationHistoryAdapter(ArrayList<NotificationHistory> items, int thumbnailSize, ImageLoader imageLoader, CameraListCallback.CameraEventCallback listener) {
        allItems = items;

        filteredItems = items;
        this.listener = listener;
        // Paging starts enabled.
        loadMoreEnabled = true;

        itemWidth = thumbnailSize;
        this.imageLoader = imageLoader;
    }

    /** @return the last item shown, or {@code null} when there is none */
    private NotificationHistory getLastItem() {
        // For an empty list this asks for position -1; getItemAt returns null for it, so the
        // method returns null instead of throwing.
        Object value = getItemAt(getItemCount() - 1);
        if (value != null)
            return (NotificationHistory)value;

        return null;
    }

    @Override
    public void onItemsChanged() {

    }

    @Override
    public boolean matchesFilter(Object item, String filter) {
        return false;
    }

    public void disableLoadMore() {
        loadMoreEnabled = false;
    }

    public void enableLoadMore() {
        loadMoreEnabled = true;
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int index) {
        Object item = getItemAt(index);
        if (item != null)
            holder.bind((NotificationHistory)item);

        // Ask for the next page at 70% of the list and at its last row.
        boolean nextPage = loadMoreEnabled && listener != null && index == (int)(getItemCount() * 0.7);
        // With 20 items the first trigger is (int)(20 * 0.7) = 14 and the second is the last row,
        // 19. Binding either row asks for more, and both requests use the last shown item's date;
        // binding them again, for example after scrolling back, asks again.
        nextPage = nextPage || loadMoreEnabled && index >= getItemCount() - 1;
        if (nextPage) {
            NotificationHistory last = getLastItem();
            if (last != null)
                listener.onLoadMore(last.getHistoryDate());

        }

    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_history, parent, false);
        // Sizes use integer math: the width is itemWidth / 3 and the height is (itemWidth / 2) * 9
        // / 22. For itemWidth 440 that gives 146 and 90.
        NotificationViewHolder holder = new NotificationViewHolder(view, imageLoader, itemWidth / 3, (itemWidth / 2) * 9 / 22, new NotificationViewHolder.NotificationClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position is resolved against the shown list; a position out of range gives
                // null and is skipped.
                Object item = getItemAt(position);

                if (item != null)
                    listener.onNotificationClicked((NotificationHistory)item);
                
            }

        });

        return holder;
    }

}
