// Stand-in for Cloud Firestore's DocumentReference: see FirebaseFirestore.
package com.google.firebase.firestore;

public class DocumentReference {

    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    /**
     * Unlike Firestore, the path is not checked; Firestore rejects an empty one.
     */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }
}
