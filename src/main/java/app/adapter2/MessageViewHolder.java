/*
 * Binds one chat message to either a sender layout or a received layout, chosen by comparing
 * viewType with the chat_user_sender layout id. Views that exist only in one layout stay null in
 * the other, and bind checks for null before using them. Sender rows therefore show a delivery
 * status and a send-error line, and received rows show the author's name. Only sender rows set tap
 * and long-press handlers, which pass the model and adapter position to the ItemChangeListener.
 */
package app.adapter2;

import android.view.View;
import android.widget.TextView;

import app.contract.ItemChangeListener;
import app.viewholder2.BaseViewHolder;

import com.ellaren.domain.model.ChatMessage;
import com.ellaren.global.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MessageViewHolder extends BaseViewHolder<ChatMessage> implements View.OnLongClickListener, View.OnClickListener {

    private TextView replyStatusText;
    private TextView receivedText;
    private TextView errorText;
    private TextView timeText;
    private TextView messageText;
    private ItemChangeListener messageListener;
    /**
     * The pattern gives hours and minutes in 24-hour form with a trailing space, such as 14:05
     * followed by a blank. Each holder creates its own formatter.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
    
    public MessageViewHolder(View v, int viewType, ItemChangeListener messageListener) {
        super(v);
        if (viewType == R.layout.chat_user_sender) {
            replyStatusText = (TextView) v.findViewById(R.id.user_reply_status);
            // The status starts hidden and is made visible by the first bind.
            replyStatusText.setVisibility(View.GONE);
            errorText = (TextView) v.findViewById(R.id.txt_error_send);
            v.setOnLongClickListener(this);
            v.setOnClickListener(this);
        } else {
            receivedText = (TextView) v.findViewById(R.id.user_received);
        }
        timeText = (TextView) v.findViewById(R.id.text_time);
        messageText = (TextView) v.findViewById(R.id.text_message);
        this.messageListener = messageListener;
    }

    @Override
    public void bind(ChatMessage item) {
        if (replyStatusText != null) {
            replyStatusText.setVisibility(View.VISIBLE);
            replyStatusText.setText(item.getMessageStatus());
        }
        if (receivedText != null) {
            receivedText.setText(item.getUserName());
            receivedText.setVisibility(item.isVisibleName() ? View.VISIBLE : View.GONE);
        }
        // getTimestamp() is passed straight to format; DateFormat.format(Object) accepts a Number
        // as epoch milliseconds.
        timeText.setText(dateFormat.format(item.getTimestamp()));
        messageText.setText(item.getMessage());
        // The error line is shown only when the status text equals the ERROR constant's string;
        // any other status hides and clears it, so a recycled sender row drops an old error.
        if (errorText != null)
            if (item.getMessageStatus().equals(ChatMessage.MessageStatus.ERROR.toString())) {
                errorText.setVisibility(View.VISIBLE);
                String value = getContext().getResources().getString(R.string.ic_error_send) + " "
                        + getContext().getResources().getString(R.string.error_send_message);
                errorText.setText(value);
            } else {
                errorText.setVisibility(View.GONE);
                errorText.setText("");
            }
    }

    @Override
    public void onClick(View v) {
        // A tap reports the bound message through onItemClick.
        if (messageListener != null)
            messageListener.onItemClick(getModel(), getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press reports the bound message through onItemLongClick.
        if (messageListener != null)
            messageListener.onItemLongClick(getModel(), getAdapterPosition());
        // true consumes the long press, so onClick is not also called for it.
        return true;
    }
}
