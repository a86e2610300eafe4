// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// one document's id and data.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Long getLong(String field) {
        Object v = data.get(field);
        return v == null ? null : ((Number) v).longValue();
    }

    public String getString(String field) {
        return (String) data.get(field);
    }
}
