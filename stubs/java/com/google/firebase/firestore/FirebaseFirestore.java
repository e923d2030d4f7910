// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here
// serves: an in-process database that reads its documents from the JSON file named by the system
// property "firestore.data" (default stubs/data/firestore.json). The file maps each collection path
// ("Cultivos", "Cultivos/<id>/Zonas") to its documents by id.
package com.google.firebase.firestore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Collection path to documents, each by id in id order, as Firestore lists them. */
    final Map<String, TreeMap<String, HashMap<String, Object>>> collections = new HashMap<>();

    private FirebaseFirestore(JSONObject json) throws JSONException {
        for (Iterator<String> paths = json.keys(); paths.hasNext(); ) {
            String path = paths.next();
            JSONObject documents = json.getJSONObject(path);
            TreeMap<String, HashMap<String, Object>> collection = new TreeMap<>();
            for (Iterator<String> ids = documents.keys(); ids.hasNext(); ) {
                String id = ids.next();
                collection.put(id, toMap(documents.getJSONObject(id)));
            }
            collections.put(path, collection);
        }
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            String file = System.getProperty("firestore.data", "stubs/data/firestore.json");
            try {
                instance = new FirebaseFirestore(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot read the Firestore data " + file, e);
            }
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Arrays become ArrayList, whole numbers Long, objects HashMap, as Firestore hands them out. */
    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toJava(object.get(key)));
        }
        return map;
    }
}
