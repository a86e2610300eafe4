/*
 * Shows one chat group's message thread, backed by the Firestore "messages" collection filtered by
 * group id and ordered by timestamp. onCreate takes the group from a serialized extra or, when a
 * "type" extra is present, from notification extras once MarkReadTask succeeds, and both paths
 * reach setupChat. setupChat builds the list, clears the unread key, starts a five-second
 * connectivity poll and subscribes when checkAuth reports valid. Sending appends the message
 * locally at once and posts it through SendMessageTask keyed by its creation timestamp; the
 * snapshot listener later finds own messages by that timestamp and refreshes them instead of
 * adding a second copy. A failed send is marked ERROR and kept as pendingMessage, which the next
 * snapshot event resends, while delivery receipts arrive as MODIFIED changes matched by document
 * id.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contract.EventsContract;
import app.contract.FlagListener;
import app.contract.IndexListener;
import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;
import app.tasks.ChatGroupManager;
import app.tasks.MarkReadTask;
import app.tasks.SendMessageTask;
import adapters.ChatMessageAdapter;
import adapters.TwoLineAdapter;

import com.ellaren.EllarenApplication;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.ChatGroup;
import com.ellaren.domain.model.ChatMessage;
import com.ellaren.domain.model.NamedTimestamp;
import com.ellaren.domain.model.User;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.DialogHelper;
import com.ellaren.utils.LayoutManagers;
import com.ellaren.utils.NetworkUtils;
import com.ellaren.utils.SessionInitializer;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most fields below are filled in setupChat, so when onCreate leaves early, firestore, prefs,
 * messageAdapter and the timer stay null and onDestroy must tolerate that.
 */
public class ChatConversationActivity extends BaseActivity2 {

    /**
     * Assigned only in setupChat; showReceivedByDialog and subscribeToMessages dereference it, and
     * both are reachable only after setupChat has confirmed it is non-null.
     */
    private FirebaseFirestore firestore = null;

    private ChatMessageAdapter messageAdapter;

    private ChatGroup group;

    private User currentUser;

    private ImageButton sendButton;
    private EditText messageEdit;

    /**
     * Shared by reference with ChatMessageAdapter, so every add, clear or status change here is
     * what the list shows and is followed by a notify call. Own messages sit here before the
     * server copy exists and are found again by their timestamp.
     */
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();

    private RecyclerView messagesList;

    private ChatGroupManager chatDataSource;

    private ListenerRegistration messagesListener;

    /**
     * Initialized in setupChat and afterwards changed only by the polling task when the
     * connectivity result flips; sending and retrying refuse to act while it is false.
     */
    private boolean connected;

    private Timer connectivityTimer;

    /**
     * Only one failed message is remembered, so a second failure before the next snapshot event
     * replaces the first. The snapshot listener resends it at the end of its next event and then
     * clears it.
     */
    private ChatMessage pendingMessage;

    private SharedPreferences prefs;

    /**
     * Set true only by the MarkReadTask callbacks on the notification path, so only that path can
     * trigger the finish-and-openBaseActivity branch of onBackPressed.
     */
    private boolean finishOnBack = false;

    private AnalyticsTracker analytics;

    @Override
    public boolean onSupportNavigateUp() {
        // Calls the superclass directly, bypassing the override below, so up navigation neither
        // sets RESULT_OK nor checks finishOnBack.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {

        // Both conditions are needed: a notification launch that is the only activity in its task
        // opens the base activity after finishing, while every other exit reports RESULT_OK to the
        // caller before normal back handling.
        if (isTaskRoot() && finishOnBack) {
            finish();
            openBaseActivity();
        }
        else
        {
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_conversation);

        WhiteLabelUtils.applyStatusBarColor(this, ProfileRepository.getProfile(this));

        Bundle bundle = getIntent().getExtras();

        // Missing extras, a missing trial user and a missing group each leave before setupChat, so
        // in those cases the timer and the Firestore listener are never started.
        if (bundle == null) {
            onBackPressed();
            return;
        }

        chatDataSource = new ChatGroupManager(this);

        analytics = new AnalyticsTracker(this);

        new SessionInitializer(getApplicationContext());

        sendButton = (ImageButton) findViewById(R.id.btn_send_message);

        messageEdit = (EditText) findViewById(R.id.messageEdit);

        messagesList = (RecyclerView) findViewById(R.id.recycler_view_messages);

        // Stays disabled until the first snapshot event in subscribeToMessages enables it, so
        // nothing can be typed and sent before the thread has loaded.
        sendButton.setEnabled(false);

        sendButton.setOnClickListener(sendListener);

        // Its id is compared with each snapshot document's userId to tell own messages from
        // others.
        currentUser = TrialRepository.getTrial(this);

        if (currentUser == null) {
            onBackPressed();
            return;
        }

        // A "type" extra marks a push notification launch, whose extras carry the group id and
        // title as strings rather than a serialized ChatGroup.
        if (bundle.get("type") != null) {
            analytics.logAccess("chat_notification_acess");

            openFromNotification(bundle);
        } else {

            if (bundle.getSerializable("CHAT_GROUP") == null) {
                onBackPressed();
                return;
            }

            analytics.logAccess("chat_access");

            group = (ChatGroup)bundle.getSerializable("CHAT_GROUP");

            setupChat();

        }
    }

    private void openFromNotification(Bundle bundle)
    {
        group = new ChatGroup();
        // The "id" extra must be a decimal integer string for parseInt to succeed.
        group.setId(Integer.parseInt(bundle.getString("id")));
        group.setTitle(bundle.getString("title"));

        // setupChat is called only from onMarkedRead, so when marking read fails the message
        // stream is never opened and the user is sent back.
        new MarkReadTask(ChatConversationActivity.this, group, new EventsContract.EventCallback() {
            @Override
            public void onUnauthorized() {
                retryLogin();
            }

            @Override
            public void onMarkReadFailed(String statusCode, ChatGroup group) {

                // The callback can arrive after the screen has gone away; when isActive() is false
                // nothing is shown and no navigation happens.
                if (!isActive())
                {
                    return;
                }

                Toast.makeText(ChatConversationActivity.this, R.string.not_chat_groups, Toast.LENGTH_SHORT).show();

                // Set before onBackPressed so that a task-root launch goes to the base activity
                // rather than just closing.
                finishOnBack = true;

                onBackPressed();

            }

            @Override
            public void onMarkedRead(ChatGroup group) {

                finishOnBack = true;

                setupChat();

            }
        }).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Undoes the setCurrentGroup call made at the end of setupChat.
        ChatGroupManager.clearCurrentGroup();

        if (messagesList != null)
        {
            messagesList.stopScroll();
        }

        if (messages != null)
        {
            messages.clear();
        }

        // A Timer keeps its background thread running until cancelled, so without this the poll
        // would keep posting work for a destroyed activity.
        stopConnectivityPolling();

        // Removing the registration stops snapshot callbacks that would otherwise keep mutating
        // the just-cleared list.
        removeMessagesListener();

        super.onDestroy();
    }

    private void removeMessagesListener()
    {
        if (messagesListener != null)
        {
            messagesListener.remove();

            messagesListener = null;
        }
    }

    /**
     * Scans active status bar notifications and cancels those whose tag has, as its second
     * ':'-separated field, this group's id; for group 42 a tag "x:42" is cancelled while "x" or
     * "x:7" is kept. Any exception, including a non-numeric field from parseInt, ends the scan
     * silently, leaving later notifications in place.
     */
    private void cancelChatNotifications() {

        try {

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

            if (notificationManager == null) {
                return;
            }

            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();

            if (activeNotifications != null && activeNotifications.length > 0) {
                for (int i = 0; i < activeNotifications.length; i++) {
                    String tag = activeNotifications[i].getTag();

                    if (Utils.validateStringEmpty(tag)) {
                        continue;
                    }

                    // The notification tag carries the group id after the first ':'
                    String[] split = tag.split(":");

                    if (split.length < 2) {
                        continue;
                    }

                    if (group != null && Integer.parseInt(split[1]) == group.getId()) {
                        notificationManager.cancel(tag, activeNotifications[i].getId());
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // do nothing
        }
    }

    /**
     * Restamps the message with the current time so a later snapshot can match it by timestamp
     * again, and passes !readd as the silently flag. With readd true, from the snapshot listener,
     * the same object is appended at the end of the list; with false, from a tap, it stays where
     * it is.
     */
    private void resendMessage(ChatMessage message, boolean readd) {
        if (isActive()) {
            long timestamp = System.currentTimeMillis();
            message.setTimestamp(timestamp);
            message.setMessageStatus(ChatMessage.MessageStatus.WAITING);
            // A message retried by a tap is no longer left for the automatic resend.
            if (message == pendingMessage) pendingMessage = null;

            sendMessageRequest(message, timestamp, !readd);

            if (readd) {
                messages.add(message);
                messageAdapter.notifyItemInserted(messages.size() - 1);
            }
        }
    }

    /**
     * Empty input is ignored, and while offline a toast is shown and the text is kept in the box.
     * Otherwise the message is shown before it is sent, and its timestamp becomes the key that
     * ties the local entry to the failure callback and the server copy.
     */
    private View.OnClickListener sendListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (messageEdit.getText().length() == 0) {
                return;
            }

            if (!connected)
            {
                if (isActive())
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChatConversationActivity.this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                return;
            }

            long timestamp = System.currentTimeMillis();

            ChatMessage msg = new ChatMessage();

            msg.setGroupId(group.getId());
            msg.setMyMessage(true);

            msg.setMessage(messageEdit.getText().toString());
            msg.setTimestamp(timestamp);

            // The new entry is added and notified before sending, so it is visible even if the
            // request fails at once.
            messages.add(msg);
            messageAdapter.notifyItemInserted(messages.size() - 1);

            messagesList.scrollToPosition(messages.indexOf(msg));

            sendMessage(msg, timestamp);

            // Cleared only after sendMessage has read nothing further from the field; the text was
            // already copied into msg.
            messageEdit.setText("");
        }
    };

    private void sendMessage(ChatMessage message, long timestamp)
    {
        sendMessageRequest(message, timestamp, false);
    }

    /**
     * Runs SendMessageTask with the group id, the text and the timestamp as its three parameters.
     * onConnectivityChecked is left empty because connectivity is tracked by the polling timer
     * instead.
     */
    private void sendMessageRequest(ChatMessage msg, final long timestamp, boolean silently)
    {
        analytics.logTap("chat_send_tap");

        new SendMessageTask(this, new EventsContract.DetailCallback() {
            @Override
            public void onUnauthorized() {
                retryLogin();
            }

            @Override
            public void onSent() {

                unlockAfter(100);
            }

            @Override
            public void onConnectivityChecked(boolean connected) {
            }

            @Override
            public void onSendFailed(long timestamp) {

                // The task hands back the timestamp it was given, which is how the failed request
                // is tied to its list entry; a null result means the entry is no longer in the
                // list and only the toast is shown.
                ChatMessage message = findMessageByTimestamp(timestamp);

                if (message != null) {
                    message.setMessageStatus(ChatMessage.MessageStatus.ERROR);

                    // Remembered so the next snapshot event resends it through resendMessage with
                    // readd true.
                    pendingMessage = message;

                    int position = messages.indexOf(message);

                    if (position >= 0) {
                        Utils.MyNotifyDataItemChange(ChatConversationActivity.this, messagesList, position);
                    }
                }

                Toast.makeText(ChatConversationActivity.this, R.string.error_while_sending_message, Toast.LENGTH_SHORT).show();

                unlockAfter(5000);
            }
        }).execute(Integer.valueOf(group.getId()), msg.getMessage(), Long.valueOf(timestamp));
    }

    /**
     * Stores the newest list entry and its timestamp in the group's preferences; a message "hi"
     * from another user is saved as that user's name, then ": ", then "hi", while an own message
     * is saved as plain "hi". Called after every snapshot event, so the preview can also reflect a
     * local message the server has not confirmed.
     */
    private void saveLastMessagePreview()
    {
        if (messages != null && messages.size() > 0) {

            ChatMessage lastMessage = messages.get(messages.size() - 1);

            StringBuilder lastMessageData = new StringBuilder();

            if (!lastMessage.isMyMessage()) {
                lastMessageData.append(lastMessage.getUserName());
                lastMessageData.append(": ");
            }

            lastMessageData.append(lastMessage.getMessage());

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(EllarenApplication.LAST_MESSAGE_KEY, lastMessageData.toString());
            editor.putLong(EllarenApplication.LAST_MESSAGE_TIME_KEY, lastMessage.getTimestamp());

            editor.apply();
        }

        // The unread count is dropped on every event because the user is looking at this group.
        if (prefs.contains(EllarenApplication.UNREAD_MESSAGES_KEY)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(EllarenApplication.UNREAD_MESSAGES_KEY);
            editor.apply();
        }
    }

    private void updateActionBarTitle()
    {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(group.getTitle());
            // The subtitle is set only for a non-empty titleCamera; otherwise the action bar keeps
            // whatever subtitle it had.
            if (group.getTitleCamera() != null && group.getTitleCamera().length() > 0) {
                getSupportActionBar().setSubtitle(group.getTitleCamera());
            }
        }
    }

    /**
     * The adapter calls these with list positions, and each method bounds-checks them because the
     * list can be cleared by a resubscription between a draw and a tap.
     */
    private IndexListener messageActionListener = new IndexListener() {

        @Override
        public void onReceiversRequested(int messageIndex)
        {
            if (messages != null && messageIndex >= 0 && messages.size() > messageIndex) {

                ChatMessage message = messages.get(messageIndex);

                showReceivedByDialog(message);
            }
        }

        @Override
        public void onRetryRequested(int position) {

            if (messages != null && position >= 0 && messages.size() > position) {

                ChatMessage message = messages.get(position);

                // Only entries in ERROR state are retried; the status is compared as a string
                // against the enum's toString form.
                if (message.getMessageStatus().equals(ChatMessage.MessageStatus.ERROR.toString())) {

                    if (!connected)
                    {
                        Toast.makeText(ChatConversationActivity.this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        resendMessage(message, false);
                    }
                }
            }
        }
    };

    /**
     * Messages with no id have no document to query, so nothing is shown. Otherwise the "received"
     * subcollection of that message's document is read once behind a cancelable progress dialog.
     */
    private void showReceivedByDialog(final ChatMessage message)
    {
        if (message.getId() == null)
        {
            return;
        }

        analytics.logAccess("chat_whoReceived_show");

        final ProgressDialog progressDialog = new ProgressDialog(this, DialogHelper.getDialogTheme());
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();

        firestore.collection("messages")
                .document(message.getId())
                .collection("received")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {

                        // If the user cancelled the progress dialog, the result arrives for nobody
                        // and is dropped without showing the list.
                        if (!progressDialog.isShowing())
                        {
                            return;
                        }

                        try {
                            progressDialog.dismiss();
                        } catch (Exception ignored) {}

                        if (task.isSuccessful()) {

                            List<NamedTimestamp> userReceivedData = new ArrayList<>();

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ChatConversationActivity.this, DialogHelper.getDialogTheme());

                            View layout = getLayoutInflater().inflate(R.layout.dialog_received_chat_message, null);

                            RecyclerView receivedByList = (RecyclerView) layout.findViewById(R.id.received_chat_message);

                            dialogBuilder.setView(layout);

                            dialogBuilder.setPositiveButton("OK", null);

                            // An empty result still opens the dialog with an empty list and a
                            // different title; otherwise one NamedTimestamp row is built per
                            // receipt document.
                            if (task.getResult().size() == 0) {
                                dialogBuilder.setTitle(R.string.no_received_message);
                            } else {
                                dialogBuilder.setTitle(R.string.users);
                                for (DocumentSnapshot doc : task.getResult()) {
                                    userReceivedData.add(new NamedTimestamp(doc));
                                }

                            }

                            receivedByList.setAdapter(new TwoLineAdapter(userReceivedData));
                            LinearLayoutManager layoutManager = new LinearLayoutManager(ChatConversationActivity.this);
                            layoutManager.setOrientation(RecyclerView.VERTICAL);
                            receivedByList.setLayoutManager(layoutManager);

                            AlertDialog alertDialog = dialogBuilder.create();
                            alertDialog.show();

                        } else {
                            Toast.makeText(ChatConversationActivity.this, R.string.error_title, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Restarts polling from scratch; the first check runs immediately and then every 5000 ms on
     * the Timer's own thread. Because setupChat sets connected just before, the first run acts
     * only if the state has already changed.
     */
    private void startConnectivityPolling()
    {
        if (connectivityTimer != null)
        {
            stopConnectivityPolling();
        }

        connectivityTimer = new Timer();

        // Subscribes or unsubscribes from the message stream whenever connectivity changes
        connectivityTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                try {

                    boolean connectionOk = NetworkUtils.isConnectedAny(ChatConversationActivity.this);

                    // Acting only on a change means a steady online state never resubscribes;
                    // going offline drops the listener and coming back subscribes again, which
                    // rebuilds the list.
                    if (connectionOk != connected) {

                        final boolean online = connectionOk;
                        // Listener changes are posted to the UI thread because this task runs on
                        // the Timer thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isActive()) {
                                    return;
                                }
                                if (online) {
                                    subscribeToMessages();
                                } else {
                                    removeMessagesListener();
                                }
                            }
                        });

                        connected = connectionOk;
                    }
                } catch (Exception ignored) {}

            }
        }, 0, 5000L);
    }

    /**
     * cancel stops future runs and purge discards cancelled tasks from the queue before the
     * reference is dropped.
     */
    private void stopConnectivityPolling()
    {
        if (connectivityTimer != null)
        {
            connectivityTimer.cancel();

            connectivityTimer.purge();

            connectivityTimer = null;
        }
    }

    private void subscribeToMessages()
    {
        // Both the auth check and the connectivity poll call this, and the early return keeps them
        // from registering a second listener.
        if (messagesListener != null)
            return;

        try {

            // A new listener's first snapshot reports every existing document as ADDED, so the
            // list is emptied first; otherwise earlier messages would appear twice.
            if (!messages.isEmpty()) {
                messages.clear();

                if (messagesList != null) {
                    messagesList.stopScroll();
                    if (messagesList.getAdapter() != null) {
                        messagesList.getAdapter().notifyDataSetChanged();
                    }
                }
            }

            // Ordering by timestamp makes ADDED changes arrive oldest first, which is what lets
            // lastMessageId refer to the previous message in the thread.
            messagesListener = firestore.collection("messages")
                    .whereEqualTo("groupId", group.getId())
                    .orderBy("timestamp")
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(QuerySnapshot snapshots,
                                      FirebaseFirestoreException e) {

                            // Errors are printed and the event ignored; messagesListener stays
                            // non-null, so no new registration happens until it is removed by a
                            // disconnect.
                            if (e != null) {
                                System.err.println("Listen failed: " + e);
                                return;
                            }

                            if (snapshots == null) {
                                return;
                            }

                            boolean hasReceivedMessages = false;

                            int receivedPosition = 0;

                            for (DocumentChange dc : snapshots.getDocumentChanges()) {

                                Map<String, Object> data = dc.getDocument().getData();

                                // Once the activity is no longer active the remaining changes of
                                // this event are dropped.
                                if (!isActive()) {
                                    break;
                                }

                                switch (dc.getType()) {
                                    case ADDED:

                                        // This is the sender of the message that was last before
                                        // this change, or 0 when the list is empty. It is passed
                                        // to the new message, which hides a repeated sender name.
                                        int lastMessageId = 0;

                                        if (messages.size() > 0)
                                        {
                                            lastMessageId = messages.get(messages.size() - 1).getUserId();
                                        }

                                        // Own messages already shown locally are updated instead of added again
                                        if ((int)(long)data.get("userId") == currentUser.getId()) {

                                            // Matching works because the local entry's timestamp
                                            // equals the value sent with the message; with no
                                            // match, such as a message sent from another device or
                                            // a list just cleared, control falls through and it is
                                            // added as new.
                                            ChatMessage message = findMessageByTimestamp((Long)data.get("timestamp"));

                                            if (message != null)
                                            {
                                                message.loadFromSnapshot(dc.getDocument());

                                                Utils.MyNotifyDataItemChange(ChatConversationActivity.this, messagesList, messages.indexOf(message));

                                                // This break leaves the switch, skipping the add
                                                // below for an already shown own message.
                                                break;
                                            }
                                        }

                                        messages.add(new ChatMessage(dc.getDocument(), currentUser.getId(), lastMessageId));
                                        receivedPosition = messages.size() - 1;
                                        hasReceivedMessages = true;

                                        break;
                                    case MODIFIED:

                                        // Only receipts on own messages are handled: a document
                                        // whose "received" field becomes true marks the entry
                                        // RECEIVED, and other modifications are ignored.
                                        if ((int)(long)data.get("userId") == currentUser.getId()) {
                                            if (data.containsKey("received") && (boolean) data.get("received")) {
                                                ChatMessage message = findMessageById(dc.getDocument().getId());

                                                if (message != null) {
                                                    message.setMessageStatus(ChatMessage.MessageStatus.RECEIVED);

                                                    Utils.MyNotifyDataItemChange(ChatConversationActivity.this, messagesList, messages.indexOf(message));
                                                }
                                            }
                                        }

                                        break;
                                    default:
                                        break;
                                }
                            }

                            // The failed message is resent after the batch has been applied, so
                            // when the list was rebuilt it lands at the end, and the flag forces a
                            // full redraw.
                            if (pendingMessage != null)
                            {
                                resendMessage(pendingMessage, true);
                                pendingMessage = null;
                                hasReceivedMessages = true;
                            }

                            // Runs even for events that changed nothing, keeping the stored
                            // preview in step with the list.
                            saveLastMessagePreview();

                            try {

                                if (hasReceivedMessages) {
                                    Utils.MyNotifyDataSetChanged(ChatConversationActivity.this, messagesList);
                                }

                                // With ten or fewer items no scroll is posted; the target index is
                                // captured now so later additions do not move it.
                                if (hasReceivedMessages && messageAdapter.getItemCount() > 10) {
                                    final int messageCount = messages.size();

                                    if (messageCount >= 10) {
                                        messagesList.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                messagesList.smoothScrollToPosition(messageCount - 1);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception ex) {
                            }

                            // Enabling on every event is harmless after the first; it is what
                            // unlocks sending once the thread has loaded.
                            if (isActive()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendButton.setEnabled(true);
                                    }
                                });
                            }
                        }
                    });
        }
        catch (Exception ex)
        {
            // When registration throws, messagesListener stays null, so a later poll transition or
            // auth check can try again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ChatConversationActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Returns the first entry in list order with an exactly equal timestamp, or null for an empty
     * list or no match.
     */
    private ChatMessage findMessageByTimestamp(long timestamp)
    {
        if (messages != null && messages.size() > 0) {
            for (ChatMessage message : messages) {
                if (message.getTimestamp() == timestamp) {
                    return message;
                }
            }
        }

        return null;
    }

    private ChatMessage findMessageById(String id)
    {
        if (messages != null && messages.size() > 0) {
            // A null id never matches, so entries without an id are never returned.
            if (id != null) {
                for (ChatMessage message : messages) {
                    if (id.equals(message.getId())) {
                        return message;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The hide is delayed 100 ms so it runs after the focus request made just before it in
     * setupChat.
     */
    private void hideKeyboardDelayed(final View view)
    {
        if (view == null) {
            return;
        }

        final InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMgr == null) {
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * Order matters here: firestore must exist before the adapter can open receipt dialogs, prefs
     * must be set before any snapshot calls saveLastMessagePreview, and connected must be set
     * before polling compares against it.
     */
    private void setupChat()
    {
        cancelChatNotifications();

        updateActionBarTitle();

        try {
            if (FirebaseApp.getInstance() == null) {
                FirebaseApp.initializeApp(this);
            }
        } catch (IllegalStateException ex)
        {
            // do nothing
        }

        try {
            firestore = FirebaseFirestore.getInstance();
        } catch (Exception ignored) {}

        if (firestore == null)
        {
            // Without Firestore there is nothing to show, so the activity closes instead of
            // building an empty chat.
            Toast.makeText(this, R.string.error_title, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        connected = NetworkUtils.isConnectedAny(this);

        messageEdit.requestFocus();

        hideKeyboardDelayed(messageEdit);

        LayoutManagers.attachVerticalLayoutManager(this, messagesList, false);

        messageAdapter = new ChatMessageAdapter(messages, messageActionListener);
        messagesList.setHasFixedSize(true);
        messagesList.setAdapter(messageAdapter);
        messagesList.setLayoutManager(new LinearLayoutManager(this));

        // Keeps the last message visible when the list shrinks, e.g. when the keyboard opens
        messagesList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A bottom edge smaller than before means the list got shorter; the scroll is
                // posted 50 ms later so it runs after the new layout.
                if (bottom < oldBottom) {
                    messagesList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (messageAdapter != null && messageAdapter.getItemCount() > 0) {
                                messagesList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                            }
                        }
                    }, 50);
                }
            }
        });

        // Each group has its own preferences file named by its id, so group 42 uses a file named
        // "42".
        prefs = getSharedPreferences(String.valueOf(group.getId()), Context.MODE_PRIVATE);

        if (prefs.contains(EllarenApplication.UNREAD_MESSAGES_KEY)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(EllarenApplication.UNREAD_MESSAGES_KEY);
            editor.apply();
        }

        startConnectivityPolling();

        // The subscription starts only when checkAuth reports valid, and is moved to the UI thread
        // because the callback thread is not known here.
        chatDataSource.checkAuth(new FlagListener() {
            @Override
            public void onFlagChanged(boolean isValid) {
                if (isValid && isActive())
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            subscribeToMessages();
                        }
                    });
                }
            }
        });

        // Set after setup succeeds and cleared again in onDestroy.
        ChatGroupManager.setCurrentGroup(group);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        int itemId = item.getItemId();
        // The home button goes through the onBackPressed override, unlike onSupportNavigateUp, so
        // it honours finishOnBack and sets RESULT_OK.
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
