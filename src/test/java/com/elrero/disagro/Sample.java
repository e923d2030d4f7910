package com.elrero.disagro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.StorageServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** The sample country stored as the app's sign-in leaves it, the image server, and waiting. */
public class Sample {

    public static final String USER_MAIL = "ana.perez@finca.gt";

    /**
     * Frames are paused so that the endless Ken Burns and progress animations run only as far as
     * waitUntil moves the clock.
     */
    public static Context prepare() {
        ShadowChoreographer.setPaused(true);
        // Each test reads the sample catalogue afresh, so what one test changes stays with it.
        ReflectionHelpers.setStaticField(FirebaseFirestore.class, "instance", null);
        try {
            StorageServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getString(R.string.pref_name), Context.MODE_PRIVATE).edit()
                .putString("pais", "gt01").putString("pais_nombre", "Guatemala").putString("user_mail", USER_MAIL).commit();
        return context;
    }

    /** The app's database: each collection path to its documents by id. */
    private static Map<String, TreeMap<String, HashMap<String, Object>>> collections() {
        return ReflectionHelpers.getField(FirebaseFirestore.getInstance(), "collections");
    }

    /** The documents of the collection at path in the app's database, by id, for a test to change. */
    public static Map<String, HashMap<String, Object>> documents(String path) {
        return collections().computeIfAbsent(path, key -> new TreeMap<>());
    }

    /** Makes each read of the collection at path fail, as a denied or unreachable read does. */
    public static void failReads(String path) {
        collections().put(path, new TreeMap<String, HashMap<String, Object>>() {
            @Override
            public Set<Map.Entry<String, HashMap<String, Object>>> entrySet() {
                throw new IllegalStateException("PERMISSION_DENIED: " + path);
            }
        });
    }

    /** Runs the main looper until the condition holds; image downloads arrive from other threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper for half a second, long enough for the database's replies to arrive. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The row at position as the list's adapter binds it. */
    public static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** A file of the app's image cache, "<external storage>/.<app_name>/<folder>/<name>". */
    public static File cached(String folder, String name) {
        return new File(Environment.getExternalStorageDirectory(), ".Disagro/" + folder + "/" + name);
    }

    /** The analytics events logged so far, each as its name and parameters. */
    public static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith("logEvent ")) {
                events.add(item.msg.substring("logEvent ".length()));
            }
        }
        return events;
    }

    /** The last analytics event logged. */
    public static String lastEvent() {
        List<String> events = events();
        return events.get(events.size() - 1);
    }

    /** The intent of the screen that activity started last, checked to be screen. */
    public static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The text of view id in each row that the list's adapter binds, in order. */
    public static List<String> rows(RecyclerView list, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            texts.add(((TextView) bind(list, i).itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
