// Stand-in for Cloud Firestore's CollectionReference: see FirebaseFirestore.
package com.google.firebase.firestore;

import java.util.ArrayList;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path, new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Unlike Firestore, the path is not checked; Firestore rejects an empty one.
     */
    public DocumentReference document(String documentPath) {
        return new DocumentReference(db, path + "/" + documentPath);
    }
}
