/*
 * Reads a name and a timestamp from a Firestore document.
 */
package com.ellaren.domain.model;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Map;

public class NamedTimestamp {

    public NamedTimestamp(DocumentSnapshot snapshot) {
        Map<String, Object> data = snapshot.getData();
        this.name = (String)data.get("name");
        // The timestamp must be stored as a number, which Firestore returns as Long; a missing key
        // gives null, which throws when unboxed.
        this.timestamp = (long) data.get("timestamp");
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    private String name;
    private long timestamp;
}
