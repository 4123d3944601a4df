/*
 * Runs the app's activities and services under Robolectric as a small task stack. launch() builds
 * each activity and pushes an Entry onto it. settle() runs the main looper and acts on the starts,
 * stops and finishes the app asked for, and finish() pops a finished activity and hands its result
 * to the one below. roots(), find(), text() and idName() walk the visible windows topmost first,
 * and tap, type, item, link and back each end with settle() so the app has reacted before the
 * caller looks again. start() has to run before anything that needs current().
 */
package com.rensatro.took.console;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the app under Robolectric as a phone would: starts the manifest's launcher activity, then starts each
 * activity and service the app asks for, finishes what the app finishes, and hands results back. Used by the
 * console and by the job tests.
 */
public class AppDriver {

    /**
     * One activity on the stack: its controller, the intent that started it, and the request code
     * that finish() uses to decide whether a result goes back (-1 means none).
     */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * The activity stack, with the last element as the top and current one.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * Running services; startService() keeps at most one instance per class.
     */
    private final List<Service> services = new ArrayList<>();
    /** The services of the run before, which a fresh process would not have. */
    private static List<Service> lastRun = new ArrayList<>();
    /**
     * Receives show() output and reports of intents that no app activity handles.
     */
    private final PrintStream out;

    public AppDriver(PrintStream out) {
        this.out = out;
        // the device plays every sound the app has as a second of audio
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // Registers DeviceMediaStore under the MediaStore authority, so pick() and the app read
        // media from it.
        Robolectric.setupContentProvider(DeviceMediaStore.class, android.provider.MediaStore.AUTHORITY);
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity of the manifest. */
    public Activity start() {
        // The IM manager is a singleton that outlives the run: its contextInitialized flag is
        // cleared so init() takes this application, and its current user is cleared so no earlier
        // login carries over.
        try { // a phone starts each run in a fresh process: the IM manager takes this run's application, as at its first start
            java.lang.reflect.Field f = com.garbenor.im.IMManager.class.getDeclaredField("contextInitialized");
            f.setAccessible(true);
            f.setBoolean(com.garbenor.im.IMManager.getInstance(), false);
            com.garbenor.im.IMManager.getInstance().init(app());
            f = com.garbenor.im.IMManager.class.getDeclaredField("currentUser");
            f.setAccessible(true);
            f.set(com.garbenor.im.IMManager.getInstance(), null);
            // Destroys the previous run's services, then points lastRun at this run's list so the
            // next start() does the same for it.
            for (Service s : lastRun) {
                s.onDestroy();
            }
            lastRun = services;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // a phone has been on a while before the app starts: its clock since boot is not near zero
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Request code -1, because nothing waits for a result from the launcher activity.
        launch(launch, -1);
        settle();
        return current();
    }

    public Activity current() {
        // Returns null before start() or once every activity has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            android.content.pm.ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null) {
                if ("com.android.camera.action.CROP".equals(intent.getAction()) && requestCode >= 0) {
                    crop(intent, requestCode);
                    return;
                }
                if (Intent.ACTION_PICK.equals(intent.getAction()) && requestCode >= 0) {
                    pick(intent);
                    return;
                }
                out.println("outside the app: " + intent);
                return;
            }
            // Makes the intent explicit, so getComponent() below is never null.
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            // FLAG_ACTIVITY_CLEAR_TASK destroys the whole stack from the top down before the new
            // activity starts. Otherwise only the old top is paused and stopped, so it can resume
            // when the new one finishes.
            if (!stack.isEmpty() && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    stack.remove(stack.size() - 1).controller.pause().stop().destroy();
                }
            } else if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).controller.pause().stop();
            }
            // The entry is pushed before setup(), so anything that reads current() while the new
            // activity is created sees it. An activity that finishes during onCreate is also
            // already on the stack for settle() to pop.
            stack.add(new Entry(c, intent, requestCode));
            c.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, then starts and finishes what the app asked for, until nothing changes. */
    public void settle() {
        boolean changed = true;
        // Repeats until a round changes nothing, capped at 50 rounds so an app that keeps starting
        // things cannot hang the driver.
        for (int round = 0; changed && round < 50; round++) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            ShadowApplication app = shadowOf(app());
            Intent service;
            // Each service the app started gets started here, or restarted when an instance of its
            // class exists.
            while ((service = app.getNextStartedService()) != null) {
                startService(service);
                changed = true;
            }
            while ((service = app.getNextStoppedService()) != null) {
                // A stop request destroys every running service whose class name matches the
                // stopped intent's component.
                for (Service s : new ArrayList<>(services)) {
                    if (s.getClass().getName().equals(service.getComponent().getClassName())) {
                        services.remove(s);
                        s.onDestroy();
                        changed = true;
                    }
                }
            }
            Activity top = current();
            if (top != null) {
                ShadowActivity.IntentForResult next;
                // Only activities started by the top activity of this round are launched, each one
                // becoming the new top in turn.
                while ((next = shadowOf(top).getNextStartedActivityForResult()) != null) {
                    launch(next.intent, next.requestCode);
                    changed = true;
                }
            }
            // Walks from the top down, so removing an entry never shifts an index that has not
            // been visited yet.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.controller.get().isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
        }
    }

    /**
     * Pops the entry and destroys its activity. Only when it was the top (its index now equals the
     * stack size) and something lies below does that one get any result and come back through
     * restart and resume; finishing an entry deeper in the stack only destroys it.
     */
    private void finish(int index) {
        Entry e = stack.remove(index);
        Activity done = e.controller.get();
        e.controller.pause().stop().destroy();
        if (index > 0 && index == stack.size()) {
            Entry below = stack.get(index - 1);
            if (e.requestCode >= 0) {
                ShadowActivity sa = shadowOf(done);
                Activity to = below.controller.get();
                // When the activity below is an activity group, the result belongs to the group's
                // current child activity that asked for it.
                Activity child = to instanceof android.app.ActivityGroup ? ((android.app.ActivityGroup) to).getCurrentActivity() : null;
                if (child != null) { // asked for by the group's current activity: the group hands it the result
                    // Routes the result through the group with the child's mEmbeddedID, so the
                    // group passes it to that child.
                    org.robolectric.util.ReflectionHelpers.callInstanceMethod(to, "dispatchActivityResult", // the group's own, as the platform calls it
                            from(String.class, org.robolectric.util.ReflectionHelpers.getField(child, "mEmbeddedID")), from(int.class, e.requestCode),
                            from(int.class, sa.getResultCode()), from(Intent.class, sa.getResultIntent()),
                            from(android.app.ComponentCaller.class, null), from(String.class, "ACTIVITY_RESULT"));
                } else {
                    // The result is matched by the original intent, which is how the shadow pairs
                    // it with the earlier startActivityForResult call.
                    shadowOf(to).receiveResult(e.intent, sa.getResultCode(), sa.getResultIntent());
                }
            }
            below.controller.restart().resume();
        }
    }

    /** The phone's gallery: the person picks the newest picture of the device's media store. */
    private void pick(Intent intent) {
        // Asks the media store for the DATA path of images. The first row's file becomes the
        // picked picture's URI, and no rows (or no cursor) answers RESULT_CANCELED with no data.
        String[] data = {android.provider.MediaStore.Images.Media.DATA};
        try (android.database.Cursor c = app().getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, data, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                shadowOf(current()).receiveResult(intent, Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(new java.io.File(c.getString(0)))));
            } else {
                shadowOf(current()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
        }
    }

    /** The phone's crop app: the person keeps the whole picture, written where the app asked. */
    private void crop(Intent intent, int requestCode) {
        // The local out is the crop's target URI, not the print stream field. The source file is
        // copied over it whole, replacing any existing file, and an I/O failure becomes an
        // IllegalStateException.
        android.net.Uri out = intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try {
            java.nio.file.Files.copy(java.nio.file.Path.of(intent.getData().getPath()), java.nio.file.Path.of(out.getPath()),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(current()).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(out));
    }

    /** A dialog shows while its activity (or the activity group holding it) is the current one. */
    private boolean showing(Dialog d) {
        // Climbs to the outermost parent activity. A dialog with no owner counts as showing
        // whenever it is shown at all.
        Activity owner = d.getOwnerActivity();
        while (owner != null && owner.getParent() != null) {
            owner = owner.getParent();
        }
        return d.isShowing() && (owner == null || owner == current());
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            for (Service s : services) {
                if (s.getClass() == cls) {
                    s.onStartCommand(intent, 0, 1);
                    return;
                }
            }
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets replies from other threads arrive: runs the main looper for about ms milliseconds. */
    public void waitFor(long ms) {
        // Each pass sleeps 20 ms of real time, so other threads' replies can arrive, then advances
        // the looper clock by 20 ms and settles. Passes repeat until the real deadline, and at
        // least one runs even for 0 ms. An interrupt keeps the interrupted flag and returns early.
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            settle();
        } while (System.currentTimeMillis() < end);
    }

    /** The roots a person sees, topmost first: popups, dialogs, then the activity's window. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Only the latest popup window is considered, and only while it is showing and has
        // content.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null) {
            roots.add(popup.getContentView());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs from the end of the list, skipping those whose owner activity is
        // not the current one.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (showing(d) && d.getWindow() != null) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        if (current() != null) {
            // The activity's own window comes last, so a dialog's or popup's views win any lookup
            // by id or text.
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    public void show() {
        // Prints the current activity's class, then each root's tree, then the latest toast, which
        // may come from an earlier action.
        Activity a = current();
        out.println("activity " + (a == null ? "none" : a.getClass().getName()));
        for (View root : roots()) {
            print(root, 1);
        }
        CharSequence toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.println("toast \"" + toast + "\"");
        }
    }

    /**
     * An invisible view hides its whole subtree. Only views with an id, text or a list are
     * printed, and only those deepen the indent, so unnamed layout wrappers add no level. A
     * printed line looks like `  tv_more TextView "text"`, with " rows=N" added for lists that
     * have adapters.
     */
    private void print(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        String text = text(v);
        if (id != null || text != null || v instanceof AdapterView || v instanceof RecyclerView) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text != null) {
                sb.append(" \"").append(text).append('"');
            }
            if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
                sb.append(" rows=").append(((AdapterView<?>) v).getAdapter().getCount());
            } else if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
                sb.append(" rows=").append(((RecyclerView) v).getAdapter().getItemCount());
            }
            out.println(sb);
            depth++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), depth);
            }
        }
    }

    static String idName(View v) {
        // Ids that are unset or not positive have no name. Ids with no resource entry, such as
        // ones made in code, make the lookup throw, and that also gives null.
        if (v.getId() == View.NO_ID || v.getId() <= 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Newlines become spaces, so a one-line quoted key can match wrapped text. An empty TextView
     * falls back to "hint: " plus its hint, so finding it by text needs that prefix. Other views
     * use their content description.
     */
    static String text(View v) {
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                return t.toString().replace('\n', ' ');
            }
            CharSequence hint = ((TextView) v).getHint();
            return hint == null || hint.length() == 0 ? null : "hint: " + hint;
        }
        CharSequence d = v.getContentDescription();
        return d == null ? null : d.toString();
    }

    /** Finds a visible view by id name, or by its text when the key is quoted. */
    public View find(String key) {
        // A key quoted on both ends is matched against text(), so `"分享"` finds text 分享, while a
        // lone `"` is an id name. The first match wins, searching roots topmost first and depth
        // first. No match throws IllegalArgumentException, which callers such as absent() rely on.
        boolean byText = key.length() > 1 && key.startsWith("\"") && key.endsWith("\"");
        String want = byText ? key.substring(1, key.length() - 1) : key;
        for (View root : roots()) {
            View found = find(root, want, byText);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("no visible view " + key);
    }

    private View find(View v, String want, boolean byText) {
        // An invisible view hides its whole subtree, just as in print().
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (byText ? want.equals(text(v)) : want.equals(idName(v))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), want, byText);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    public void tap(String key) {
        View v = find(key);
        // Climbs from the found view to its nearest clickable ancestor. If none is clickable, the
        // climb stops at the root view, which is clicked instead.
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    public void type(String key, String text) {
        ((TextView) find(key)).setText(text);
        settle();
    }

    public void item(String key, int position) {
        View v = find(key);
        // a pull-to-refresh wrapper gives its inner list the same id
        for (int i = 0; v instanceof ViewGroup && !(v instanceof AdapterView) && i < ((ViewGroup) v).getChildCount(); i++) {
            View inner = find(((ViewGroup) v).getChildAt(i), key, false);
            v = inner instanceof AdapterView || inner instanceof RecyclerView ? inner : v;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            View row = null;
            // The row view is passed only when the position is on screen. For example, with the
            // first visible row 3 and 5 children, position 5 uses child 2, and an off-screen
            // position passes null.
            int first = list.getFirstVisiblePosition();
            if (position - first >= 0 && position - first < list.getChildCount()) {
                row = list.getChildAt(position - first);
            }
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
        } else if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            // Scrolls and lays the list out on a 1080x1920 area so that a holder exists for the
            // position. If none does, the row cannot be tapped.
            rv.scrollToPosition(position);
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                throw new IllegalArgumentException("no row " + position);
            }
            holder.itemView.performClick();
        } else {
            throw new IllegalArgumentException(key + " is no list");
        }
        settle();
    }

    /**
     * Taps the link whose text starts so on the current web page (fetched from the web view's address): the web view's
     * client gets it first, as on a phone; returns what the app last ran on the page.
     */
    public String link(String text) {
        // Takes the first WebView in the current activity's window and downloads the page at its
        // last loaded address. The pattern needs an anchor with href as its only attribute and
        // text that starts with the given text. For example, "Red packet" matches `<a href="X">Red
        // packet 5.00 yb</a>` and gives href X.
        android.webkit.WebView web = (android.webkit.WebView) find(current().getWindow().getDecorView(), android.webkit.WebView.class);
        org.robolectric.shadows.ShadowWebView shadow = shadowOf(web);
        String href;
        try (java.io.InputStream in = new java.net.URL(shadow.getLastLoadedUrl()).openStream()) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<a href=\"([^\"]*)\">" + java.util.regex.Pattern.quote(text) + "[^<]*</a>")
                    .matcher(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            if (!m.find()) {
                throw new IllegalArgumentException("no link " + text);
            }
            href = m.group(1);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // The web view's client sees the link first and may handle it, as on a phone. Only when it
        // declines does the web view load the address.
        if (!shadow.getWebViewClient().shouldOverrideUrlLoading(web, href)) {
            web.loadUrl(href);
        }
        settle();
        // Returns the last script the app ran on the page, which may come from before the tap if
        // the tap ran none.
        return shadow.getLastEvaluatedJavascript();
    }

    /**
     * Depth-first search for the first view of the given type, including views that are not
     * visible, unlike find(key).
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    public void back() {
        // Back goes to the topmost showing dialog first, then to the latest showing popup, which
        // is dismissed, and only then to the current activity. Each case ends with settle().
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (showing(dialogs.get(i))) {
                dialogs.get(i).onBackPressed();
                settle();
                return;
            }
        }
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else if (current() != null) {
            current().onBackPressed();
        }
        settle();
    }
}
