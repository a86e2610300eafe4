// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// the error a listener may get (the in-memory store raises none).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
