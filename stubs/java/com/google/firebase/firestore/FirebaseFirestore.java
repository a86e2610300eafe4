// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// documents are kept in memory, set() replaces them and snapshot listeners get the changes on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Document path ("messages/abc") to its data. */
    final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    final List<Query.Listener> listeners = new ArrayList<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** Drops every document and listener (the backend stand-in starts from an empty store). */
    public synchronized Task<Void> clearPersistence() {
        documents.clear();
        listeners.clear();
        return Tasks.forResult(null);
    }

    void write(String path, Map<String, Object> data) {
        List<Query.Listener> toNotify;
        synchronized (this) {
            documents.put(path, normalize(data));
            toNotify = new ArrayList<>(listeners);
        }
        for (Query.Listener listener : toNotify) deliver(listener);
    }

    void deliver(final Query.Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                QuerySnapshot snapshot = listener.changes();
                if (snapshot != null) listener.listener.onEvent(snapshot, null);
            }
        });
    }

    /** As the real store does: whole numbers come back as Long, others as Double. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> normalize(Map<String, Object> data) {
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Integer || v instanceof Short || v instanceof Byte) v = ((Number) v).longValue();
            else if (v instanceof Float) v = ((Float) v).doubleValue();
            else if (v instanceof Map) v = normalize((Map<String, Object>) v);
            out.put(e.getKey(), v);
        }
        return out;
    }
}
