package com.tallevo.rho;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevo.standin.StandInServer;

import java.io.FileOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the host's part for the app under Robolectric: starts the stand-in server, launches the
 * manifest's launcher activity, lets time pass, follows the activities the app starts and
 * finishes, acts as the browser for the links it sends out, and carries out user steps.
 */
public class AppDriver {
    public final StandInServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    public String lastLink;
    /** The intents the app sent to other apps (browser, mail, lock screen), oldest first. */
    public final List<Intent> sentOut = new ArrayList<>();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    public AppDriver() throws Exception {
        server = StandInServer.start("target/stand-in.p12", "stand-in");
        // Retrofit picks its Android platform (callbacks on the main looper) by java.vm.name, as on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** With the stand-in's state loaded from another data file. */
    public AppDriver(String dataPath) throws Exception {
        server = StandInServer.start("target/stand-in.p12", "stand-in", StandInServer.DEFAULT_PORT, dataPath);
    }

    /** A copy of the stand-in's data file with the given change made, to start a driver with. */
    public static String changedData(java.util.function.Consumer<com.google.gson.JsonObject> change) throws Exception {
        com.google.gson.JsonObject data;
        try (java.io.Reader in = new java.io.FileReader(StandInServer.DEFAULT_DATA_PATH)) {
            data = com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
        }
        change.accept(data);
        File file = File.createTempFile("stand-in-data", ".json");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), data.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return file.getPath();
    }

    public void close() {
        server.stop();
        // A new process starts with an empty event bus (no sticky events, no subscribers).
        org.robolectric.util.ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
    }

    /** Launches the launcher activity of the manifest. */
    public Activity launch() throws Exception {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Starts a screen of the app with the given intent, over the top one. */
    @SuppressWarnings("unchecked")
    public void start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) stack.peek().pause().stop();
        // setup() would idle the main looper until nothing is due, which never happens once the
        // dashboard's ticker reposts itself with no delay; the window is shown the same way, and
        // the looper is run as a device runs it (runLooper).
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().postResume();
        org.robolectric.util.ReflectionHelpers.setField(controller.get(), "mDecor", controller.get().getWindow().getDecorView());
        java.lang.reflect.Method makeVisible = Activity.class.getDeclaredMethod("makeVisible");
        makeVisible.setAccessible(true);
        makeVisible.invoke(controller.get());
        stack.push(controller);
    }

    /** Lets the given real time pass, following what the app starts. */
    public void waitFor(long millis) throws Exception {
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            runLooper(50);
            follow();
        }
    }

    /**
     * Runs the main looper's messages due within the next millis, in order, a bounded number of
     * them (a message that reposts itself with no delay would otherwise keep it busy for ever),
     * then moves the clock on.
     */
    private static void runLooper(long millis) {
        org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = android.os.SystemClock.uptimeMillis() + millis;
        for (int run = 0; run < 2000; run++) {
            Duration next = main.getNextScheduledTaskTime();
            if (next.isZero() || next.toMillis() > end) break;
            main.runOneTask();
        }
        long now = android.os.SystemClock.uptimeMillis();
        if (now < end) org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(end - now));
    }

    private void follow() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                start(intent);
            } else {
                sentOut.add(intent);
                System.out.println("   [sent out] " + intent + (intent.getData() != null ? " " + intent.getDataString() : "") + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
                if (intent.getData() != null) lastLink = intent.getDataString();
            }
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            Intent started = done.getIntent();
            done.pause().stop().destroy();
            if (stack.isEmpty()) break;
            Activity below = stack.peek().get();
            try {
                shadowOf(below).receiveResult(started, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // started with startActivity: nothing to hand back
            }
            stack.peek().start().resume();
        }
    }

    /** Opens the last link the app sent out, as the browser, and hands a redirect back to the app. */
    public void browser() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(lastLink).openConnection();
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        if (location != null) open(location);
    }

    /** Hands a link to the app, to the screen that takes it (as a new intent if it is open). */
    public void open(String link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get().getComponentName().equals(intent.getComponent())) {
                controller.newIntent(intent);
                return;
            }
        }
        start(intent);
    }

    public View view(String idName) {
        if (idName.equals("dialog")) return dialogField();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        view = view != null ? view : shown(top().getWindow().getDecorView(), id);
        view = view != null ? view : top().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on " + top().getClass().getSimpleName());
        return view;
    }

    /** The first view with the id that is shown (each row of a list may hold one, shown in one row only). */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Finishes every screen and launches the launcher activity again; preferences stay. */
    public void relaunch() throws Exception {
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        launch();
    }

    /** Sets the device's lock screen: "secure" or "none". */
    public void lock(boolean secure) {
        android.app.KeyguardManager keyguard = (android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(secure);
        shadowOf(keyguard).setIsDeviceSecure(secure);
    }

    /** Answers the device-credential screen the app asked for: confirmed or cancelled. */
    public void confirmCredential(boolean confirmed) {
        shadowOf(top()).receiveResult(sentOut.get(sentOut.size() - 1), confirmed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /** Carries out steps separated by ';' (README: Start). */
    public void run(String steps, Runnable afterEach) throws Exception {
        for (String step : steps.split(";")) {
            String[] words = step.trim().split("\\s+", 3);
            switch (words[0]) {
                case "tap": view(words[1]).performClick(); break;
                case "row": tapRow(view(words[1]), Integer.parseInt(words[2])); break;
                case "hold": holdRow((AdapterView<?>) view(words[1]), Integer.parseInt(words[2])); break;
                case "type": ((EditText) view(words[1])).setText(words.length > 2 ? words[2] : ""); break;
                case "menu": shadowOf(top()).clickMenuItem(app.getResources().getIdentifier(words[1], "id", app.getPackageName())); break;
                case "button": dialogButton(Integer.parseInt(words[1])).performClick(); break;
                case "tab": ((com.google.android.material.tabs.TabLayout) view(words[1])).getTabAt(Integer.parseInt(words[2])).select(); break;
                case "back": top().onBackPressed(); break;
                case "wait": waitFor((long) (Double.parseDouble(words[1]) * 1000)); break;
                case "browser": browser(); break;
                case "relaunch": relaunch(); break;
                case "lock": lock(words[1].equals("secure")); break;
                case "confirm": confirmCredential(words[1].equals("ok")); break;
                case "": continue;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            waitFor(200);
            afterEach.run();
        }
    }

    private static View dialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
    }

    private static void tapRow(View list, int position) {
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            if (position < adapterView.getFirstVisiblePosition() || position > adapterView.getLastVisiblePosition()) {  // scrolls the row on screen first
                adapterView.setSelection(position);
                runLooper(50);
            }
            adapterView.performItemClick(adapterView.getChildAt(position - adapterView.getFirstVisiblePosition()), position,
                    adapterView.getAdapter().getItemId(position));
        } else if (list instanceof androidx.viewpager.widget.ViewPager) {
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                View page = ((ViewGroup) list).getChildAt(i);
                if ((int) org.robolectric.util.ReflectionHelpers.getField(page.getLayoutParams(), "position") == position) page.performClick();
            }
        } else {
            ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
        }
    }

    /** The stand-in's live record with that symbol in its data's array ("securities", "crypto"), to change during a test. */
    public com.google.gson.JsonObject serverRecord(String array, String symbol) throws Exception {
        java.lang.reflect.Field data = StandInServer.class.getDeclaredField("data");
        data.setAccessible(true);
        for (com.google.gson.JsonElement e : ((com.google.gson.JsonObject) data.get(server)).getAsJsonArray(array)) {
            if (symbol.equals(e.getAsJsonObject().get("symbol").getAsString())) return e.getAsJsonObject();
        }
        throw new IllegalArgumentException("no " + symbol + " in " + array);
    }

    /** How many observers the subject has now. */
    public static int subscribers(io.reactivex.subjects.BehaviorSubject<?> subject) {
        return ((Object[]) ((java.util.concurrent.atomic.AtomicReference<?>) org.robolectric.util.ReflectionHelpers.getField(subject, "subscribers")).get()).length;
    }

    /** Long-presses row N of a ListView. */
    private static void holdRow(AdapterView<?> list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getAdapter().getItemId(position));
    }

    /** "dialog" as an id: the open AlertDialog's list, or else its first text field. */
    private static View dialogField() {
        androidx.appcompat.app.AlertDialog open = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        if (open.getListView() != null) return open.getListView();
        List<View> views = new ArrayList<>();
        views.add(open.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof EditText) return v;
            if (v instanceof ViewGroup) for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
        }
        throw new IllegalArgumentException("no list or text field on the open dialog");
    }

    /** The text shown on the top screen: its title, its views' texts, an open dialog's. */
    public List<String> screenText() {
        List<String> lines = new ArrayList<>();
        Activity activity = top();
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                && ((AppCompatActivity) activity).getSupportActionBar().getTitle() != null) {
            lines.add("[title] " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        collectText(activity.getWindow().getDecorView(), lines);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            lines.add("[dialog]");
            collectText(dialog.getWindow().getDecorView(), lines);
        }
        return lines;
    }

    private static void collectText(View view, List<String> lines) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), lines);
        }
    }

    /** Writes a PNG of the top screen. */
    public void screenshot(File file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
