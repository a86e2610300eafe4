package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.data.access.CachedListRepository;
import app.data.access.TrialRepository;
import com.ellaren.EllarenApplication;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.ChatGroup;
import com.ellaren.domain.model.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.contract.EventsContract;
import app.contract.FlagListener;

public class ChatGroupManager {

    public interface GroupChangeListener {

        void onGroupChanged(int id);
    }

    private User userProfile;

    private FirebaseFirestore firestore;

    private List<ListenerRegistration> listenerRegistrations;

    private List<ChatGroup> groups;

    private FirebaseAuth firebaseAuth;

    private HashMap<Integer, SharedPreferences> groupPreferences;

    private Activity activity;

    private static ChatGroup currentGroup;

    private static List<GroupChangeListener> groupChangeListeners = new ArrayList<GroupChangeListener>();

    public static void addGroupChangeListener(GroupChangeListener listener) {
        groupChangeListeners.add(listener);
    }

    public static void removeGroupChangeListener(GroupChangeListener listener) {
        if (groupChangeListeners != null && groupChangeListeners.contains(listener)) {
            groupChangeListeners.remove(listener);
        }
    }

    public static void setCurrentGroup(ChatGroup group) {
        currentGroup = group;
    }

    public static void clearCurrentGroup() {
        currentGroup = null;
    }

    public ChatGroupManager(Activity activity) {
        this.activity = activity;

        try {

            if (FirebaseApp.getInstance() == null) {
                FirebaseApp.initializeApp(activity);
            }

            firebaseAuth = FirebaseAuth.getInstance();
            userProfile = TrialRepository.getTrial(activity);

        } catch (Exception e) {
        }
    }

    private void loadGroups() {

        groups = CachedListRepository.getCachedEntries(activity);

        if (groups != null && groups.isEmpty()) {
            new ChatGroupsTask(activity, new EventsContract() {

                @Override
                public void onUnauthorized() {
                }

                @Override
                public void onLoadFailed(String message) {
                }

                @Override
                public void onGroupsLoaded(List<ChatGroup> events) {

                    groups = events;

                    CachedListRepository.saveEntries(activity, groups);

                    subscribeIfAuthenticated();
                }

            }).execute();
        } else {
            subscribeIfAuthenticated();
        }
    }

    private void subscribeIfAuthenticated() {

        checkAuth(new FlagListener() {

            @Override
            public void onFlagChanged(boolean completed) {

                if (completed) {
                    subscribeMessages();
                }
            }
        });
    }

    private void subscribeMessages() {

        try {

            listenerRegistrations = new ArrayList<ListenerRegistration>();

            for (ChatGroup group : groups) {

                SharedPreferences sharedPreferences = activity.getSharedPreferences(String.valueOf(group.getId()), Context.MODE_PRIVATE);

                groupPreferences.put(group.id, sharedPreferences);

                long lastCheck = sharedPreferences.getLong(EllarenApplication.LAST_MESSAGE_TIME_KEY, 0);

                // Listen for messages of this group newer than the last one stored
                listenerRegistrations.add(
                        firestore.collection("messages")
                                .whereEqualTo("groupId", group.getId())
                                .whereGreaterThan("timestamp", lastCheck)
                                .orderBy("timestamp")
                                .addSnapshotListener(new EventListener<QuerySnapshot>() {

                                    @Override
                                    public void onEvent(QuerySnapshot documentSnapshots,
                                                        FirebaseFirestoreException e) {

                                        if (e != null) {

                                            return;
                                        }

                                        if (documentSnapshots == null) {
                                            return;
                                        }

                                        String newMessageText = "";

                                        long newMessageTimestamp = 0;

                                        int newGroupId = 0;

                                        int newMessageCount = 0;

                                        for (DocumentChange dc : documentSnapshots.getDocumentChanges()) {

                                            QueryDocumentSnapshot document = dc.getDocument();

                                            document.getData();

                                            switch (dc.getType()) {

                                                case ADDED:

                                                    newMessageCount++;

                                                    newGroupId = (document.getLong("groupId") != null) ? document.getLong("groupId").intValue() : 0;

                                                    // Messages of the group currently open are not counted
                                                    if (currentGroup != null && currentGroup.getId() == newGroupId) {
                                                        newGroupId = 0;
                                                        continue;
                                                    }

                                                    String userName = "";

                                                    String message = "";

                                                    Long userId = document.getLong("userId");

                                                    if (userId != null && userId.intValue() != userProfile.getUserId()) {

                                                        userName = document.getString("userName");

                                                        if (userName == null) {
                                                            userName = "";
                                                        }

                                                        userName += ": ";
                                                    }

                                                    message = document.getString("message");

                                                    message = userName + (message == null ? "" : message);

                                                    newMessageTimestamp = (document.getLong("timestamp") != null) ? document.getLong("timestamp").longValue() : 0;

                                                    newMessageText = message;

                                                    break;
                                                case MODIFIED:

                                                    Long modifiedUserId = document.getLong("userId");

                                                    if (modifiedUserId != null) {
                                                        modifiedUserId.intValue();
                                                        userProfile.getUserId();
                                                    }
                                                    break;
                                                case REMOVED:
                                                    break;
                                            }
                                        }

                                        if (newGroupId != 0) {

                                            SharedPreferences sharedPreferences = groupPreferences.get(newGroupId);

                                            int unreadCount = sharedPreferences.getInt(EllarenApplication.UNREAD_MESSAGES_KEY, 0);

                                            unreadCount += newMessageCount;

                                            SharedPreferences.Editor editor = sharedPreferences.edit();

                                            editor.putString(EllarenApplication.LAST_MESSAGE_KEY, newMessageText);

                                            editor.putLong(EllarenApplication.LAST_MESSAGE_TIME_KEY, newMessageTimestamp);

                                            editor.putInt(EllarenApplication.UNREAD_MESSAGES_KEY, unreadCount);

                                            editor.apply();

                                            for (GroupChangeListener listener : groupChangeListeners) {

                                                listener.onGroupChanged(newGroupId);
                                            }
                                        }
                                    }
                                })
                );
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void logout() {

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    FirebaseAuth.getInstance().signOut();

                    if (listenerRegistrations != null) {

                        for (ListenerRegistration registration : listenerRegistrations) {

                            registration.remove();
                        }
                    }
                } catch (Exception e) {
                }

                listenerRegistrations = null;
            }
        }).start();

    }

    public void checkAuth(final FlagListener listener) {

        try {

            if (Utils.validateStringEmpty(userProfile.getFirebaseAuth())) {

                if (listener != null) {
                    listener.onFlagChanged(true);
                }

                return;
            }

            if (firebaseAuth == null) {
                return;
            }

            firebaseAuth.signInWithCustomToken(userProfile.getFirebaseAuth())
                    .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {

                        @Override
                        public void onComplete(Task<AuthResult> task) {

                            if (listener != null) {
                                listener.onFlagChanged(task.isSuccessful());
                            }
                        }
                    });

        } catch (Exception e) {

            if (listener != null) {
                listener.onFlagChanged(false);
            }
        }
    }

    public void init() {

        try {

            firestore = FirebaseFirestore.getInstance();

        } catch (Exception e) {
        }

        if (firestore == null) {
            return;
        }

        groupPreferences = new HashMap<Integer, SharedPreferences>();

        new Thread(new Runnable() {

            @Override
            public void run() {

                loadGroups();
            }
        }).start();
    }
}
