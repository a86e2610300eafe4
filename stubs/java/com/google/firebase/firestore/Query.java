// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// filters, ordering, get() and snapshot listeners over the in-memory documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseFirestore db;
    final String path;
    private final List<Object[]> filters;
    private final String orderBy;

    Query(FirebaseFirestore db, String path, List<Object[]> filters, String orderBy) {
        this.db = db;
        this.path = path;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, ">", value);
    }

    public Query orderBy(String field) {
        // A later orderBy replaces the earlier one here, while Firestore adds each call as a
        // further sort key.
        return new Query(db, path, filters, field);
    }

    public Task<QuerySnapshot> get() {
        // Runs the query at once and returns a task that is already complete, unlike Firestore,
        // whose get() completes later.
        return Tasks.forResult(new Listener(null).changes());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        final Listener registered = new Listener(listener);
        synchronized (db) {
            db.listeners.add(registered);
        }
        db.deliver(registered);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                synchronized (db) {
                    db.listeners.remove(registered);
                }
            }
        };
    }

    private Query where(String field, String op, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, op, value});
        return new Query(db, path, more, orderBy);
    }

    /** The matching documents, in order. */
    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> e : db.documents.entrySet()) {
                String key = e.getKey();
                int slash = key.lastIndexOf('/');
                if (!key.substring(0, slash).equals(path) || !matches(e.getValue())) continue;
                out.add(new QueryDocumentSnapshot(key.substring(slash + 1), new HashMap<>(e.getValue())));
            }
        }
        if (orderBy != null) {
            // Equal sort values keep the store's insertion order, while Firestore breaks such ties
            // by document id.
            java.util.Collections.sort(out, (a, b) -> compare(a.getData().get(orderBy), b.getData().get(orderBy)));
        }
        return out;
    }

    private boolean matches(Map<String, Object> data) {
        if (orderBy != null && !data.containsKey(orderBy)) return false;
        for (Object[] f : filters) {
            Object v = data.get((String) f[0]);
            if (v == null) return false;
            int c = compare(v, f[2]);
            if (f[1].equals("==") ? c != 0 : c <= 0) return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable<Object>) a).compareTo(b);
        // Values of different types count as greater here, so whereGreaterThan matches them,
        // whereas Firestore range filters match only values of the same type.
        return a.equals(b) ? 0 : 1;
    }

    /** A snapshot listener with the documents it was last given, to report what changed since. */
    class Listener {
        final EventListener<QuerySnapshot> listener;
        private final Map<String, Map<String, Object>> seen = new HashMap<>();
        private boolean first = true;

        Listener(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        synchronized QuerySnapshot changes() {
            List<QueryDocumentSnapshot> now = run();
            List<DocumentChange> changes = new ArrayList<>();
            Map<String, Map<String, Object>> gone = new HashMap<>(seen);
            for (QueryDocumentSnapshot doc : now) {
                Map<String, Object> before = gone.remove(doc.getId());
                if (before == null) changes.add(new DocumentChange(doc, DocumentChange.Type.ADDED));
                else if (!before.equals(doc.getData())) changes.add(new DocumentChange(doc, DocumentChange.Type.MODIFIED));
                seen.put(doc.getId(), doc.getData());
            }
            for (Map.Entry<String, Map<String, Object>> e : gone.entrySet()) {
                seen.remove(e.getKey());
                changes.add(new DocumentChange(new QueryDocumentSnapshot(e.getKey(), e.getValue()), DocumentChange.Type.REMOVED));
            }
            if (changes.isEmpty() && !first) return null;
            first = false;
            return new QuerySnapshot(now, changes);
        }
    }
}
