package com.rensatro.took.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbenor.im.IMManager;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.activity.account.LoginChooseActivity;
import com.rensatro.took.console.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the start; a first run chooses a login, a saved login opens the main tabs and logs in to IM. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void firstRunGoesToLoginChoiceAndASavedLoginStraightToTheTabsWithIm() throws Exception {
        String phone = BackEnd.newPhone();
        String userId = BackEnd.register(phone, "abc123", "Starter").getString("user_id");
        AppDriver first = new AppDriver(System.out);
        assertTrue(first.start() instanceof LoginChooseActivity);
        Jobs.loginAs(first, phone, "abc123");

        // the app's process ends, and its IM service with it
        IMManager.getInstance().stopIMService();
        first.settle();
        assertFalse(IMManager.isLoginAllowed());

        AppDriver again = new AppDriver(System.out);
        assertTrue(again.start() instanceof MainActivity);
        for (int i = 0; i < 100 && !IMManager.isLoginAllowed(); i++) {
            again.waitFor(100);
        }
        assertTrue(IMManager.isLoginAllowed());
        assertEquals(userId, IMManager.getCurrentUser());
    }
}
