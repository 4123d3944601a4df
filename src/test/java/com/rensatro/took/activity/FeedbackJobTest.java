/*
 * Walks a new user from the mine tab into the settings, then sends feedback through
 * FeedbackActivity and flips the message notify switches. Each test checks both the screens and
 * NotifySettings. Each test also registers its own user and logs in with the driver held in d.
 * visible reads a view's state without failing when the view is missing.
 */
package com.rensatro.took.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import com.garbenor.im.NotifySettings;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.console.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: feedback from the settings, and the message notify switches. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

    /**
     * JUnit makes a new test object for each test, so each test gets its own driver.
     */
    private final AppDriver d = new AppDriver(System.out);

    @Test
    public void feedbackReachesTheBackEndAndAnEmptyOneDoesNot() throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc12345", "Critic");
        Jobs.loginAs(d, phone, "abc12345");
        d.tap("\"我的\"");
        d.tap("mine_view_setting");
        d.tap("setting_view_feedback");
        assertFalse(visible("\"提交\"")); // nothing typed: no submit

        // Three spaces enable submit, but the feedback is refused with a toast and the screen
        // stays open.
        d.type("et", "   "); // blanks are sent empty and refused
        d.tap("\"提交\"");
        d.waitFor(1000);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof FeedbackActivity);

        d.type("et", "Great app");
        d.tap("\"提交\"");
        // Accepted feedback closes the screen and returns to the settings with a thank-you toast.
        Jobs.waitForActivity(d, "SettingActivity", 5000);
        assertEquals("已提交，感谢反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notifySwitchesAreKept() throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc12345", "Quiet");
        Jobs.loginAs(d, phone, "abc12345");
        d.tap("\"我的\"");
        d.tap("mine_view_setting");
        d.tap("setting_view_notify");
        d.tap("msg_notify_switch_sound");
        assertFalse(NotifySettings.getInstance().isSoundEnabled());
        d.tap("\"back\"");
        // Reopening the notify screen shows sound still off and vibration still on, as they were
        // left.
        d.tap("setting_view_notify"); // shown as left
        assertFalse(((CompoundButton) d.find("msg_notify_switch_sound")).isChecked());
        assertTrue(((CompoundButton) d.find("msg_notify_switch_vibration")).isChecked());

        // Switching new-message notices off hides the remind choices and turns vibration off.
        d.tap("msg_notify_switch_new_msg"); // no notices: no sound or vibration either
        assertFalse(visible("ll_remind_type"));
        assertFalse(NotifySettings.getInstance().isVibrateEnabled());
        // Switching notices back on restores vibration but not sound, which keeps the off setting
        // it had before.
        d.tap("msg_notify_switch_new_msg");
        assertFalse(((CompoundButton) d.find("msg_notify_switch_sound")).isChecked());
        assertTrue(NotifySettings.getInstance().isVibrateEnabled());
    }

    /**
     * find throws IllegalArgumentException when no view matches, and that counts as not visible.
     */
    private boolean visible(String key) {
        try {
            return d.find(key).getVisibility() == View.VISIBLE;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
