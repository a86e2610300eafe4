// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// one change in a query result.
package com.google.firebase.firestore;

public class DocumentChange {
    public enum Type {ADDED, MODIFIED, REMOVED}

    private final QueryDocumentSnapshot document;
    private final Type type;

    DocumentChange(QueryDocumentSnapshot document, Type type) {
        this.document = document;
        this.type = type;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    public Type getType() {
        return type;
    }
}
