// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// the snapshot callback.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
