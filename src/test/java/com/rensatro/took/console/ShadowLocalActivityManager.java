package com.rensatro.took.console;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of ActivityGroup, which Robolectric can't run: each embedded activity is built and resumed
 * like the platform's LocalActivityManager does, and its window handed to the group to show.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    private final Map<String, Activity> activities = new HashMap<>();
    private Activity current;

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        Activity a = activities.get(id);
        if (a == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            a = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
            activities.put(id, a);
        }
        current = a;
        return a.getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
        return activities.get(id);
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current;
    }
}
