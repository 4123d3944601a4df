/*
 * Hosts the row of bottom buttons on the lottery screen. When attached, it inflates the button
 * layout and adds it to the frame it was given at construction. A single onClick handler compares
 * the clicked view by identity against each of the five buttons. Depending on the match, it
 * reopens the main screen at a tab index, opens the lottery drawer on the host activity, or opens
 * the mall page.
 */
package com.rensatro.took.activity.home.newlot;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rensatro.took.R;
import com.rensatro.took.activity.MainActivity;
import com.rensatro.took.activity.web.MallActivity;
import com.rensatro.took.util.UserPrefs;
import com.framework.core.BaseScreen;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.a.a.c;

public class LotteryBottomButtons extends BaseScreen<LotteryNewActivity> {
    private FrameLayout container;

    @c(a = R.id.btn_chat, c = "onClick")
    private ImageView chatButton;

    @c(a = R.id.btn_menu, c = "onClick")
    private ImageView menuButton;

    @c(a = R.id.btn_msg, c = "onClick")
    private ImageView messageButton;

    @c(a = R.id.btn_mall, c = "onClick")
    private ImageView mallButton;

    @c(a = R.id.btn_mine, c = "onClick")
    private ImageView mineButton;


    /**
     * Only the frame is stored here; the layout is inflated and added in onAttach, once the host
     * activity is known.
     */
    LotteryBottomButtons(FrameLayout container) {
        this.container = container;
    }

    @Override
    protected void onAttach(LotteryNewActivity act) {
        super.onAttach(act);
        // Inflated with a null parent, so the layout root's own layout params are not applied;
        // addView below gives it the container's defaults.
        View v = LayoutInflater.from(act).inflate(R.layout.layout_lottery_bot_buttons, null);
        FinalActivity.a(this, v);
        container.addView(v);
    }

    public void onClick(View v) {
        if (v == chatButton) {
            // Chat, message and mine build the same intent and differ only in the POSITION extra:
            // 0, 1 and 3. SINGLE_TOP reuses a MainActivity already on top instead of stacking a
            // new one.
            Intent i = new Intent(activity, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("POSITION", 0);
            activity.startActivity(i);
        } else if (v == menuButton) {
            // The menu button does not reload anything; refreshLottery only opens the lottery
            // drawer.
            activity.refreshLottery();
        } else if (v == messageButton) {
            Intent i = new Intent(activity, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("POSITION", 1);
            activity.startActivity(i);
        } else if (v == mallButton) {
            // The mall address is read from user preferences under mall_url each time the button
            // is pressed.
            MallActivity.start(activity, UserPrefs.getString2("mall_url", ""), true);
        } else if (v == mineButton) {
            Intent i = new Intent(activity, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("POSITION", 3);
            activity.startActivity(i);
        }
    }
}
