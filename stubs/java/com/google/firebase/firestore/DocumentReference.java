// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// a document path; set() replaces the document and notifies the listeners.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        db.write(path, (Map<String, Object>) data);
        return Tasks.forResult(null);
    }
}
