/*
 * A chat message read from a Firestore document, with flags that decide whether it is the current
 * user's own message and whether the sender's name is shown. apply picks the sender or receiver
 * layout from the own-message flag. The status is kept as the text of a MessageStatus constant
 * rather than as the constant itself.
 */
package com.ellaren.domain.model;

import app.functional.IntTransform;

import com.ellaren.global.R;
import com.google.firebase.firestore.DocumentSnapshot;

import java.io.Serializable;
import java.util.Map;

public class ChatMessage implements IntTransform, Serializable {
    /**
     * Each constant carries a text that toString returns, and that text is what messageStatus
     * stores.
     */
    public enum MessageStatus {
        WAITING("{gmd-cached}"),
        SENT("{gmd-done}"),
        RECEIVED("{gmd-done_all}"),
        ERROR("{gmd-error-outline}");

        public final String text;
        MessageStatus(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    };

    public ChatMessage() {
    }

    /**
     * loadFromSnapshot has to run first so that userId is set before the comparisons. With
     * currentUserId 5 and userId 5, it is the user's own message and the name is hidden. With
     * userId 7 and hiddenNameUserId 7, it is someone else's message whose name is still hidden. A
     * hiddenNameUserId of 0 turns that extra hiding off.
     */
    public ChatMessage(DocumentSnapshot snapshot, int currentUserId, int hiddenNameUserId) {
        loadFromSnapshot(snapshot);
        this.isMyMessage = this.userId == currentUserId;
        this.isVisibleName = !this.isMyMessage;
        if(!isMyMessage && hiddenNameUserId != 0) {
            if (hiddenNameUserId == userId) {
                isVisibleName = false;
            }
        }
    }

    @Override
    public int apply(int value) {
        return isMyMessage() ? R.layout.chat_user_sender : R.layout.chat_user_receiver;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageStatus() {
        // A message with no status yet reports WAITING and stores that text.
        if (messageStatus == null)
        {
            messageStatus = MessageStatus.WAITING.toString();
        }

        return messageStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() { return userName; }

    public boolean isMyMessage() {
        return isMyMessage;
    }

    public boolean isVisibleName() {
        return isVisibleName;
    }

    /**
     * Every field except received must be present. Firestore returns numbers as Long, so each
     * (int) (long) cast unboxes and then narrows, and a missing key gives null, which throws on
     * unboxing. received is optional: absent or false gives SENT, and true gives RECEIVED.
     */
    public void loadFromSnapshot(DocumentSnapshot snapshot) {

        Map<String, Object> data = snapshot.getData();
        this.id = snapshot.getId();
        this.groupId = (int) (long) data.get("groupId");
        this.userId = (int) (long) data.get("userId");
        this.userName = (String)data.get("userName");
        this.title = (String)data.get("groupTitle");
        this.whiteLabel = (int) (long) data.get("whitelabelId");
        this.timestamp = (long) data.get("timestamp");
        this.message = (String) data.get("message");
        this.messageStatus = data.containsKey("received") && (boolean)data.get("received") ? MessageStatus.RECEIVED.toString() : MessageStatus.SENT.toString();
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Accepts any Enum, but only the four MessageStatus constants change the stored text; a
     * constant of another enum leaves it unchanged.
     */
    public void setMessageStatus(Enum status) {
        if(status.equals(MessageStatus.WAITING)) {
            this.messageStatus = MessageStatus.WAITING.toString();
        } else if(status.equals(MessageStatus.SENT)) {
            this.messageStatus = MessageStatus.SENT.toString();
        } else if(status.equals(MessageStatus.ERROR)) {
            this.messageStatus = MessageStatus.ERROR.toString();
        } else if(status.equals(MessageStatus.RECEIVED)) {
            this.messageStatus = MessageStatus.RECEIVED.toString();
        }
    }

    public void setMyMessage(boolean myMessage) {
        isMyMessage = myMessage;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVisibleName(boolean visibleName) {
        isVisibleName = visibleName;
    }

    private String id;
    private int groupId;
    private int whiteLabel;
    private String userName;
    private int userId;
    private String title;
    private long timestamp;
    private String message;
    private String messageStatus;
    private boolean isMyMessage;
    private boolean isVisibleName;
}
