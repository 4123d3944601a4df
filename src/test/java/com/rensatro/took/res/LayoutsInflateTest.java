/*
 * Inflates every XML file in the source res/layout folder through an inflater themed with
 * AppTheme, and gathers each failure so that one assertion reports all broken layouts at once.
 */
package com.rensatro.took.res;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.rensatro.took.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates with the app's theme, custom views included. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The theme wrapper lets theme attributes that the layouts refer to resolve against
        // AppTheme.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<String> failed = new ArrayList<>();
        // The path is relative to the working directory; if the folder is missing, list() gives
        // null and the loop throws.
        for (String file : new File("src/main/res/layout").list()) {
            // For example, activity_main.xml becomes activity_main, the field name in R.layout.
            String name = file.replace(".xml", "");
            try {
                // A file with no R.layout field throws NoSuchFieldException, which is checked and
                // not caught below, so it ends the test at once rather than being listed.
                int id = R.layout.class.getField(name).getInt(null);
                // Attaching to a FrameLayout parent lets layouts rooted in a merge tag inflate,
                // and applies the root's layout attributes.
                inflater.inflate(id, new FrameLayout(inflater.getContext()), true);
            } catch (RuntimeException e) {
                // Inflation wraps errors in InflateException, so the loop walks to the innermost
                // cause, which names the view that failed.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(name + ": " + cause + " at " + cause.getStackTrace()[0]);
            }
        }
        // The failure message has one line per broken layout.
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
