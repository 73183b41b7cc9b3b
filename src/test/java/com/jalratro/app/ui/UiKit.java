package com.jalratro.app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalratro.app.R;
import com.jalratro.app.core.Store;
import com.jalratro.app.model.Member;
import com.jalratro.app.model.Task;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Shared setup of the UI tests: a known family in the store, the AI stand-in, view look-ups. */
final class UiKit {
    static Member dad;
    static Member mom;
    private static HttpServer standIn;
    private static List<Task> keptTasks;
    private static List<Member> keptMembers;

    private UiKit() {}

    /**
     * Store is a Kotlin object that outlives a test (and a test class in the same sandbox): keep
     * what it held for {@link #restoreStore}, then empty it and add two members.
     */
    static void resetStore() {
        Store.INSTANCE.init(RuntimeEnvironment.getApplication());
        if (keptTasks == null) {
            keptTasks = new ArrayList<>(Store.INSTANCE.getTasks());
            keptMembers = new ArrayList<>(Store.INSTANCE.getMembers());
        }
        Store.INSTANCE.clearAll();
        Store.INSTANCE.setAiEnhance(false);
        Store.INSTANCE.setNlsEnabled(false);
        dad = new Member(UUID.randomUUID().toString(), "爸爸", "家长", 0xFF214B5D);
        mom = new Member(UUID.randomUUID().toString(), "妈妈", "家长", 0xFFD94603);
        Store.INSTANCE.addMember(dad);
        Store.INSTANCE.addMember(mom);
    }

    /** Puts back what the store held before this class's first test, for the classes after it. */
    static void restoreStore() {
        if (keptTasks == null) return;
        Store.INSTANCE.getTasks().clear();
        Store.INSTANCE.getTasks().addAll(keptTasks);
        Store.INSTANCE.getMembers().clear();
        Store.INSTANCE.getMembers().addAll(keptMembers);
        Store.INSTANCE.persist();
        keptTasks = null;
    }

    static Task addTask(String title, long dueAt, boolean confirmed) {
        Task t = new Task();
        t.setTitle(title);
        t.setDueAt(dueAt);
        t.setConfirmed(confirmed);
        Store.INSTANCE.add(t);
        return t;
    }

    /** Starts the AI stand-in once per JVM and points the app at it. */
    static void useStandIn() throws Exception {
        if (standIn == null) {
            standIn = (HttpServer) Class.forName("AiStandIn").getMethod("start", int.class).invoke(null, 0);
        }
        System.setProperty("jalratro.ai.url",
                "http://127.0.0.1:" + standIn.getAddress().getPort() + "/api/paas/v4/chat/completions");
    }

    /** Runs the main looper until cond holds, for at most 20 s. */
    static boolean idleUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** A copy of the OCR sample, reading 明天下午3点接孩子. */
    static File sampleImage() throws Exception {
        File f = File.createTempFile("shot", ".jpg");
        f.deleteOnExit();
        try (InputStream in = UiKit.class.getResourceAsStream("/ocr_sample.jpg")) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** The chip of a chip row whose label is the given text. */
    static android.widget.CompoundButton chip(ViewGroup row, String label) {
        for (int i = 0; i < row.getChildCount(); i++) {
            android.widget.CompoundButton c = (android.widget.CompoundButton) row.getChildAt(i);
            if (c.getText().toString().equals(label)) return c;
        }
        throw new AssertionError(label);
    }

    /** Lays the screen out tall enough for every list row. */
    static List<View> rowViews(Activity a) {
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        RecyclerView rv = a.findViewById(R.id.rvTasks);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    /** A header's text, or "title | meta | tags" for a task row. */
    static List<String> rows(Activity a) {
        List<String> out = new ArrayList<>();
        for (View v : rowViews(a)) {
            if (v.findViewById(R.id.tvTitle) == null) {
                out.add(((TextView) v).getText().toString());
            } else {
                out.add(((TextView) v.findViewById(R.id.tvTitle)).getText() + " | "
                        + ((TextView) v.findViewById(R.id.tvMeta)).getText() + " | "
                        + ((TextView) v.findViewById(R.id.tvTags)).getText());
            }
        }
        return out;
    }

    static View row(Activity a, String title) {
        for (View v : rowViews(a)) {
            TextView t = v.findViewById(R.id.tvTitle);
            if (t != null && t.getText().toString().equals(title)) return v;
        }
        throw new AssertionError(title);
    }
}
