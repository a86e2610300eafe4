/*
 * Drives the group-chat screens through Robolectric against a BackendServer. Each test starts the
 * server with two users, Ana and Bia, who share one group, and logs in as Ana. Tests open
 * BaseActivity on its chat tab or ChatConversationActivity through open(), which records each
 * controller so tearDown can close them, reset the static tab and stop the server. Assertions read
 * rendered rows through row() and text(), the server's message and member maps, and, for the
 * sending state, the conversation's private messages list by reflection. Anything loaded
 * asynchronously is checked inside waitFor conditions, never read straight after an action.
 */
package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.logIn;
import static app.cameras.CameraTestHelper.settle;
import static app.cameras.CameraTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.domain.model.ChatMessage;
import com.ellaren.global.R;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AlertsChatTest {
    /**
     * Fixed epoch-millisecond base for message timestamps. A later message adds 1000 ms, so the
     * order of messages never depends on the clock.
     */
    private static final long NOW = 1_700_000_000_000L;
    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Server records returned as maps. Tests read their "id" entries and change the group's
     * "members" list in place to make the server accept or refuse a send.
     */
    private Map<String, Object> ana, bia, group;
    /**
     * Newest controller first, because open() inserts at index 0. tearDown therefore destroys a
     * conversation before the home screen that launched it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        ana = server.addUser("ana@example.com", "Secret1", "Ana");
        bia = server.addUser("bia@example.com", "Secret1", "Bia");
        group = server.addGroup("Garagem", ana, bia);
        logIn("ana@example.com", "Secret1");
    }

    @After
    public void tearDown() {
        // Activities are torn down before the server stops, so their listeners don't outlive the
        // backend.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        // selectedTab is static and openChatTab sets it to 5. Putting it back to 1 keeps later
        // tests from starting on the chat tab.
        BaseActivity.selectedTab = 1;
        server.stop();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start and resume. Its views are therefore
        // inflated before any findViewById.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(0, controller);
        return controller.get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private BaseActivity openChatTab() {
        BaseActivity.selectedTab = 5;
        return open(BaseActivity.class, new Intent(app, BaseActivity.class));
    }

    /** A status is shown as its icon (the screen's inflater draws "{gmd-...}" texts as icons). */
    private static boolean firstShows(RecyclerView list, ChatMessage.MessageStatus status) {
        // Turns the status text into the character the row shows. Braces are stripped and '-'
        // becomes '_' to form the GoogleMaterial constant name, so a text "{gmd-x-y}" would look
        // up gmd_x_y. The result is that icon's character as a string.
        String icon = String.valueOf(GoogleMaterial.Icon.valueOf(status.toString().replaceAll("[{}]", "").replace('-', '_')).getCharacter());
        // An unbound row gives false instead of throwing, so waitFor keeps polling until the first
        // message is laid out.
        return row(list, 0) != null && text(row(list, 0), R.id.user_reply_status).equals(icon);
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // The holder is null while that adapter position has no bound view, for example before
        // layout or when it is off screen.
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void chatTabListsMyGroupsWithUnreadCountAndLastMessageKeptUpToDate() throws Exception {
        // Ana is not a member of this second group, so the list must still hold exactly one row.
        server.addGroup("Portaria", bia);
        server.addMessage(group, bia, "Chegou a encomenda", NOW);
        BaseActivity home = openChatTab();
        RecyclerView groups = home.findViewById(R.id.recycler_view_groups);

        // The unread count is shown zero-padded to two digits. One unread message from Bia reads
        // "01".
        waitFor(() -> row(groups, 0) != null && text(row(groups, 0), R.id.text_count).equals("01"));
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals("Garagem", text(row(groups, 0), R.id.group_name));
        // The last-message line prefixes the sender's name, "Bia: ", to the text.
        assertEquals("Bia: Chegou a encomenda", text(row(groups, 0), R.id.last_message));

        // Bia writes again: the count and the last message follow.
        server.addMessage(group, bia, "Pode descer", NOW + 1000);
        // A second unread message moves the count from "01" to "02" while the screen stays open.
        waitFor(() -> text(row(groups, 0), R.id.text_count).equals("02"));
        assertEquals("Bia: Pode descer", text(row(groups, 0), R.id.last_message));
    }

    private ChatConversationActivity openConversationFromTheList() throws Exception {
        BaseActivity home = openChatTab();
        RecyclerView groups = home.findViewById(R.id.recycler_view_groups);
        waitFor(() -> row(groups, 0) != null);
        // The click starts the conversation for a result. Robolectric only records that intent, so
        // the test takes it and builds ChatConversationActivity itself.
        row(groups, 0).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        ChatConversationActivity chat = open(ChatConversationActivity.class, open);
        // The send button turning enabled is the signal that the conversation has finished
        // loading.
        waitFor(() -> chat.findViewById(R.id.btn_send_message).isEnabled());
        return chat;
    }

    private static List<?> messages(ChatConversationActivity chat) throws Exception {
        // Reads the private field "messages" by reflection. Renaming that field breaks this
        // helper.
        java.lang.reflect.Field f = ChatConversationActivity.class.getDeclaredField("messages");
        f.setAccessible(true);
        return (List<?>) f.get(chat);
    }

    @Test
    public void openingAGroupShowsItsMessagesAndMarksThemRead() throws Exception {
        server.addMessage(group, bia, "Chegou a encomenda", NOW);
        server.addMessage(group, ana, "Obrigada", NOW + 1000);

        ChatConversationActivity chat = openConversationFromTheList();

        RecyclerView list = chat.findViewById(R.id.recycler_view_messages);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Chegou a encomenda", text(row(list, 0), R.id.text_message));
        assertEquals("Bia", text(row(list, 0), R.id.user_received));
        assertEquals("Obrigada", text(row(list, 1), R.id.text_message));
        // The first server message is Bia's. Opening the conversation as Ana must flag it
        // "received".
        assertEquals(Boolean.TRUE, server.messages.get(0).get("received"));
        // Unread state lives in a SharedPreferences file named after the group id. Opening the
        // group removes the unread key.
        assertFalse(app.getSharedPreferences(String.valueOf(group.get("id")), 0).contains(com.ellaren.EllarenApplication.UNREAD_MESSAGES_KEY));
    }

    @Test
    public void openingAGroupWithASingleMessageShowsIt() throws Exception {
        server.addMessage(group, bia, "Chegou a encomenda", NOW);

        ChatConversationActivity chat = openConversationFromTheList();

        RecyclerView list = chat.findViewById(R.id.recycler_view_messages);
        waitFor(() -> row(list, 0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Chegou a encomenda", text(row(list, 0), R.id.text_message));
    }

    @Test
    public void sentMessageShowsSendingThenSentAndReachesTheServer() throws Exception {
        ChatConversationActivity chat = openConversationFromTheList();
        RecyclerView list = chat.findViewById(R.id.recycler_view_messages);

        ((EditText) chat.findViewById(R.id.messageEdit)).setText("Estou descendo");
        chat.findViewById(R.id.btn_send_message).performClick();
        // Read straight after the click, before any wait: the WAITING status must be set
        // synchronously. Index 0 is the new message because the conversation started empty.
        assertEquals(ChatMessage.MessageStatus.WAITING.toString(), ((ChatMessage) messages(chat).get(0)).getMessageStatus());

        waitFor(() -> firstShows(list, ChatMessage.MessageStatus.SENT));
        assertEquals("Estou descendo", server.messages.get(0).get("message"));
        // The stored userId is read as a Number and narrowed with intValue, so the check holds
        // whatever numeric type the server keeps.
        assertEquals(ana.get("id"), ((Number) server.messages.get(0).get("userId")).intValue());
    }

    @Test
    public void failedMessageIsRetriedByATapAndItsReceiversCanBeSeen() throws Exception {
        ChatConversationActivity chat = openConversationFromTheList();
        RecyclerView list = chat.findViewById(R.id.recycler_view_messages);
        // Unchecked cast of the group's live member list. Changing it changes what the server
        // accepts.
        List<Object> members = (List<Object>) group.get("members");
        // ana.get("id") is an Object, so this calls remove(Object) and drops the matching id
        // rather than an index.
        members.remove(ana.get("id"));

        ((EditText) chat.findViewById(R.id.messageEdit)).setText("Alguém aí?");
        chat.findViewById(R.id.btn_send_message).performClick();
        waitFor(() -> firstShows(list, ChatMessage.MessageStatus.ERROR));
        // A refused send leaves nothing stored on the server.
        assertTrue(server.messages.isEmpty());

        members.add(ana.get("id"));
        // With Ana a member again, tapping the failed row resends it.
        row(list, 0).performClick();
        waitFor(() -> firstShows(list, ChatMessage.MessageStatus.SENT));
        // settle() lets any late work finish, so the counts below prove the retry made one message
        // and one row, not duplicates.
        settle();
        assertEquals(1, server.messages.size());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Alguém aí?", server.messages.get(0).get("message"));

        // Bia's app records that she got it; a long press lists who received it.
        Map<String, Object> received = new HashMap<>();
        received.put("name", "Bia");
        received.put("timestamp", NOW);
        // Writes the receipt straight into Firestore at messages/{server _id}/received/{Bia's id},
        // where the long-press dialog reads receivers.
        FirebaseFirestore.getInstance().collection("messages").document((String) server.messages.get(0).get("_id"))
                .collection("received").document(String.valueOf(bia.get("id"))).set(received);
        row(list, 0).performLongClick();
        // Waits for both the dialog and its receivers list, because the list view may appear after
        // the dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.received_chat_message) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView receivers = dialog.findViewById(R.id.received_chat_message);
        assertEquals(1, receivers.getAdapter().getItemCount());
    }

    @Test
    public void chatNotificationOfAGroupIAmNotInClosesWithoutInput() throws Exception {
        // A group with only Bia in it. The intent mimics a chat push notification for that group.
        Map<String, Object> other = server.addGroup("Portaria", bia);
        Intent push = new Intent(app, ChatConversationActivity.class).putExtra("type", "CHAT_MESSAGE")
                .putExtra("id", String.valueOf(other.get("id"))).putExtra("title", "Portaria");

        ChatConversationActivity chat = open(ChatConversationActivity.class, push);

        // The screen finishes by itself, and its send button must never have been enabled.
        waitFor(chat::isFinishing);
        assertFalse(chat.findViewById(R.id.btn_send_message).isEnabled());
    }
}
