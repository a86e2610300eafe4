package app.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.domain.model.ChatGroup;
import com.ellaren.global.R;

import app.contract.ConversationListener;

/**
 * Binds one conversation row. Clicks are forwarded only when a listener was supplied.
 */
public class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView title;
    private TextView lastMessage;
    private TextView messageCount;
    private ConversationListener listener;

    public ConversationViewHolder(View itemView) {
        super(itemView);

        // The listener is registered even by the one-argument constructor. onClick then does
        // nothing because listener stays null.
        itemView.setOnClickListener(this);

        title = (TextView) itemView.findViewById(R.id.title);
        lastMessage = (TextView) itemView.findViewById(R.id.lastMessage);
        messageCount = (TextView) itemView.findViewById(R.id.messageCount);
    }

    public ConversationViewHolder(View itemView, ConversationListener listener) {
        this(itemView);
        this.listener = listener;
    }

    public void bind(ChatGroup groupObject) {
        title.setText(groupObject.getTitle());
        // Set only for non-blank text; otherwise the view keeps whatever an earlier bound row left
        // in it.
        if (groupObject.getLastMessage() != null && groupObject.getLastMessage().trim().length() > 0) {
            lastMessage.setText(groupObject.getLastMessage());
        }
        // The count is shown as text, not parsed, and the badge is hidden when the count is null
        // or blank.
        if (groupObject.getMessageCount() != null && groupObject.getMessageCount().trim().length() > 0) {
            messageCount.setVisibility(View.VISIBLE);
            messageCount.setText(groupObject.getMessageCount());
        } else {
            messageCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(getAdapterPosition());
        }
    }
}
