package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.contract.IndexListener;
import app.viewholder.MessageViewHolder;

import com.ellaren.domain.model.ChatMessage;
import com.ellaren.global.R;

import java.util.ArrayList;
import java.util.List;

/** One row per message in a conversation. The layout is chosen by {@link #getItemViewType(int)}:
 *  the user's own messages use {@code R.layout.chat_user_sender}, the others
 *  {@code R.layout.chat_user_receiver}. */
public class ChatMessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's own. Edits the caller makes to it
     * are what the adapter shows after a notify call.
     */
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();
    private IndexListener listener;

    public ChatMessageAdapter(List<ChatMessage> messages, IndexListener listener) {
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // position always lies below getItemCount(), so the list must not shrink without a notify
        // call.
        ChatMessage selected = messages.get(position);
        holder.bind(selected);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // View type 1 is a message of the user's own.
        if (viewType == 1)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_user_sender, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_user_receiver, parent, false);

        // The holder receives the same view type that picked the layout.
        return new MessageViewHolder(view, viewType, listener);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /** 1 for the user's own messages, 2 for the others. */
    @Override
    public int getItemViewType(int position) {
        if (messages.get(position).isMyMessage()) {
            return 1;
        }
        return 2;
    }

}
