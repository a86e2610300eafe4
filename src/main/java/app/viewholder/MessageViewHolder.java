/*
 * Holds the views of one chat message row and fills them from a ChatMessage. The layout depends on
 * the view type. Type 1 shows a reply status and a send-error line and reacts to taps, and any
 * other type shows the sender name. Taps and long taps report the row's adapter position to an
 * IndexListener.
 */
package app.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.domain.model.ChatMessage;
import com.ellaren.global.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.contract.IndexListener;

public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private TextView timeView;
    private TextView messageView;
    private TextView receivedView;
    private TextView replyStatus;
    private TextView errorView;
    private IndexListener listener;

    private int viewType;
    private SimpleDateFormat dateFormat;


    public MessageViewHolder(View itemView, int itemViewType, IndexListener listener) {
        super(itemView);
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm ", Locale.getDefault());
        this.listener = listener;
        this.viewType = itemViewType;
        // Only type 1 rows get click listeners, so retry and receiver requests come only from
        // them. The other type never looks up the status and error views, and those fields stay
        // null.
        if (viewType == 1) {
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            replyStatus = (TextView) itemView.findViewById(R.id.user_reply_status);
            replyStatus.setVisibility(View.GONE);

            errorView = (TextView) itemView.findViewById(R.id.txt_error_send);
        } else {
            receivedView = (TextView) itemView.findViewById(R.id.user_received);
        }
        timeView = (TextView) itemView.findViewById(R.id.text_time);
        messageView = (TextView) itemView.findViewById(R.id.text_message);
    }

    public void bind(ChatMessage messageObject) {
        if (viewType == 1) {
            // The status stays hidden from construction until the first bind.
            replyStatus.setVisibility(View.VISIBLE);
            replyStatus.setText(messageObject.getMessageStatus());
            // Visibility and text are set in both branches because holders are recycled. A row
            // reused after showing an error would otherwise keep the old error line.
            if (messageObject.getMessageStatus().equals(ChatMessage.MessageStatus.ERROR.toString())) {
                errorView.setVisibility(View.VISIBLE);
                String text = itemView.getContext().getResources().getString(R.string.ic_error_send) + " " + itemView.getContext().getResources().getString(R.string.error_send_message);
                errorView.setText(text);
            } else {
                errorView.setVisibility(View.GONE);
                errorView.setText("");
            }
        } else {
            receivedView.setText(messageObject.getUserName());
            receivedView.setVisibility(messageObject.isVisibleName() ? View.VISIBLE : View.GONE);
        }
        // SimpleDateFormat treats the Long as milliseconds since the epoch. It prints
        // day/month/four-digit year, a dash, then 24-hour hours:minutes with a trailing space.
        timeView.setText(dateFormat.format(Long.valueOf(messageObject.getTimestamp())));
        messageView.setText(messageObject.getMessage());
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is not bound
            // to a current adapter position, and the listener receives that value as is.
            listener.onRetryRequested(getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.onReceiversRequested(getAdapterPosition());
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
