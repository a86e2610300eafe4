/*
 * Shows ChatGroup items in rows inflated from chat_list_item, each bound through a
 * ConversationViewHolder. Every holder gets the same ConversationListener, so that listener
 * handles row interaction and this adapter does not.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.contract.ConversationListener;
import app.viewholder.ConversationViewHolder;

import com.ellaren.domain.model.ChatGroup;
import com.ellaren.global.R;

import java.util.ArrayList;
import java.util.List;

/** The conversation list in the chat screen. */
public class ChatListAdapter extends RecyclerView.Adapter<ConversationViewHolder> {
    private ConversationListener listener;
    private List<ChatGroup> items = new ArrayList<ChatGroup>();

    public ChatListAdapter(List<ChatGroup> items, ConversationListener listener) {
        // Replaces the empty default list with the caller's list, kept by reference.
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        // No bounds check is made here; RecyclerView only passes positions below getItemCount().
        ChatGroup chat = items.get(position);
        holder.bind(chat);
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, parent, false);
        return new ConversationViewHolder(view, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
