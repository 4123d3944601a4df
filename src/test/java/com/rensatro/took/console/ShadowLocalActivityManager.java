/*
 * Stands in for LocalActivityManager under Robolectric, driving each embedded activity through an
 * ActivityController kept under its id. startActivity builds and fully resumes an activity on
 * first use, resumes it on later calls, and records it as current; the dispatch methods relay the
 * host's lifecycle. The paused and stopped sets guard each transition: pause and stop reach a
 * controller only while it is outside the set, and resume restarts or resumes only what the sets
 * hold, so repeated host events don't drive a controller twice.
 */
package com.rensatro.took.console;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host's part of ActivityGroup, which Robolectric can't run: each embedded activity is built with the host
 * as its parent and resumed like the platform's LocalActivityManager does, and its window handed to the group to show. As there, the
 * host's pause, resume, stop and destroy reach the current activity (single mode) or all of them.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    /**
     * Insertion-ordered, so dispatches reach activities in the order they were first started.
     */
    private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
    /**
     * Controllers paused or stopped and not yet brought back; pause, dispatchStop and resume test
     * membership before calling the controller.
     */
    private final Set<ActivityController<?>> paused = new HashSet<>(), stopped = new HashSet<>();
    private ActivityController<? extends Activity> current;
    /**
     * Single mode until the constructor stores the real value.
     */
    private boolean singleMode = true;
    private Activity parent;

    @RealObject
    private LocalActivityManager real;

    @Implementation
    protected void __constructor__(Activity parent, boolean singleMode) {
        // Both values are kept before the real constructor runs, since startActivity needs the
        // parent and the mode; the real manager is still constructed so its own fields are set up.
        this.singleMode = singleMode;
        this.parent = parent;
        Shadow.invokeConstructor(LocalActivityManager.class, real, ClassParameter.from(Activity.class, parent),
                ClassParameter.from(boolean.class, singleMode));
    }

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> a = activities.get(id);
        // In single mode the shown activity is paused before another takes its place; starting the
        // same id again leaves it running.
        if (singleMode && current != null && current != a) {
            pause(current);
        }
        if (a == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            a = Robolectric.buildActivity(cls, intent);
            Shadows.shadowOf(a.get()).setParent(parent); // its getParent() and id, as the platform attaches it
            a.create();
            org.robolectric.util.ReflectionHelpers.setField(a.get(), "mEmbeddedID", id);
            // A new activity goes through start, postCreate with no saved state, then resume, and
            // is stored only once that has completed.
            a.start().postCreate(null).resume();
            activities.put(id, a);
        } else {
            // A known id is brought back through resume, which restarts it only if stopped and
            // resumes it only if paused; a running one is left alone.
            resume(a);
        }
        current = a;
        // The group shows this window; later starts of the same id return the same activity's
        // window.
        return a.get().getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> a = activities.get(id);
        return a == null ? null : a.get();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    @Implementation
    protected void dispatchResume() {
        for (ActivityController<?> a : targets()) {
            resume(a);
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        for (ActivityController<?> a : targets()) {
            pause(a);
        }
    }

    @Implementation
    protected void dispatchStop() {
        // Stop reaches every started activity whatever the mode, each paused first so its
        // controller sees pause before stop.
        for (ActivityController<?> a : activities.values()) {
            pause(a);
            if (stopped.add(a)) {
                a.stop();
            }
        }
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        // Stopping first means every controller is paused and stopped before destroy; clearing the
        // map and current makes a later start of the same id build a fresh activity.
        dispatchStop();
        for (ActivityController<?> a : activities.values()) {
            a.destroy();
        }
        activities.clear();
        current = null;
    }

    /**
     * Single mode targets only the current activity, or none before anything has started;
     * otherwise all of them. A new list is returned each call.
     */
    private List<ActivityController<?>> targets() {
        List<ActivityController<?>> l = new ArrayList<>();
        if (!singleMode) {
            l.addAll(activities.values());
        } else if (current != null) {
            l.add(current);
        }
        return l;
    }

    private void pause(ActivityController<?> a) {
        if (paused.add(a)) {
            a.pause();
        }
    }

    private void resume(ActivityController<?> a) {
        // Restart comes before resume, as a stopped activity goes back to running: one that is
        // both stopped and paused gets restart, then resume.
        if (stopped.remove(a)) {
            a.restart();
        }
        if (paused.remove(a)) {
            a.resume();
        }
    }
}
