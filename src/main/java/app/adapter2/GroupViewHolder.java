/*
 * Shows one chat group row: its title, an unread-count badge and a last-message preview. The count
 * and preview are read from a SharedPreferences file named after the group's id, using keys from
 * EllarenApplication. The unread count also switches the title between bold and normal. A tap
 * passes getModel() and the adapter position to the ItemChangeListener.
 */
package app.adapter2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.contract.ItemChangeListener;
import app.viewholder2.BaseViewHolder;

import com.ellaren.EllarenApplication;
import com.ellaren.domain.model.ChatGroup;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

public class GroupViewHolder extends BaseViewHolder<ChatGroup> implements View.OnClickListener {

    TextView groupNameText;
    TextView countText;
    LinearLayout countLayout;
    TextView lastMessageText;
    ItemChangeListener groupListener;

    public GroupViewHolder(View v, ItemChangeListener groupListener, int var, int imgWidth) {
        super(v);
        v.setOnClickListener(this);
        groupNameText = (TextView) v.findViewById(R.id.group_name);
        countText = (TextView) v.findViewById(R.id.text_count);
        countLayout = (LinearLayout) v.findViewById(R.id.linear_count);
        lastMessageText = (TextView) v.findViewById(R.id.last_message);
        this.groupListener = groupListener;
    }

    @Override
    public void bind(ChatGroup item) {
        WhiteLabelUtils.setTextIfNotEmpty(groupNameText, item.getTitle());
        // The badge is hidden at the start of every bind, so a recycled row never keeps another
        // group's count; only a stored non-zero count shows it again.
        countLayout.setVisibility(View.GONE);
        int unreadMessages = 0;
        SharedPreferences prefs = getContext().getSharedPreferences(String.valueOf(item.getId()), Context.MODE_PRIVATE);
        if (prefs.contains(EllarenApplication.UNREAD_MESSAGES_KEY)) {
            unreadMessages = prefs.getInt(EllarenApplication.UNREAD_MESSAGES_KEY, 0);
            if (unreadMessages != 0) {
                countLayout.setVisibility(View.VISIBLE);
                // Counts below 10 get a leading zero and counts of 100 or more show as +99: 7
                // shows 07, 42 shows 42, 150 shows +99.
                if (unreadMessages < 100) {
                    if (unreadMessages < 10) {
                        countText.setText("0".concat(String.valueOf(unreadMessages)));
                    } else {
                        countText.setText(String.valueOf(unreadMessages));
                    }
                } else {
                    countText.setText("+99");
                }
            }
        }
        // Converts 10 dp to pixels; at density 2.5 this gives 25, and the int cast drops any
        // fraction.
        int padding = (int) (10 * getContext().getResources().getDisplayMetrics().density);
        // With a preview, the gap goes above the title and below the preview; without one, the
        // title gets it above and below. Both branches set the padding again, so recycled rows
        // never keep the other layout's spacing.
        if (prefs.contains(EllarenApplication.LAST_MESSAGE_KEY)) {
            lastMessageText.setText(prefs.getString(EllarenApplication.LAST_MESSAGE_KEY, ""));
            lastMessageText.setVisibility(View.VISIBLE);
            groupNameText.setPadding(0, padding, 0, 0);
            lastMessageText.setPadding(0, 0, 0, padding);
        } else {
            lastMessageText.setVisibility(View.GONE);
            groupNameText.setPadding(0, padding, 0, padding);
        }
        // unreadMessages stays 0 when the key is missing, so only groups with a stored non-zero
        // count get a bold title.
        groupNameText.setTypeface(null, unreadMessages != 0 ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public void onClick(View v) {
        ChatGroup chatGroup = getModel();
        // A tap reports the bound group through onItemClick.
        groupListener.onItemClick(chatGroup, getAdapterPosition());
    }
}
