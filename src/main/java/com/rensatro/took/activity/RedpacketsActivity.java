/*
 * Shows a red packet that the user taps to open. The first tap flips the coin image with an
 * inflated animator for 1.5 seconds. When the flip ends, the coin shows the opened image, the
 * amount appears and fades in, and coinFlipped stops later taps from starting the flip again. The
 * amount comes from the money extra when is_from_mall is set, as launch always does, and otherwise
 * from the data JSON. The close view finishes the screen.
 */
package com.rensatro.took.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.framework.core.BaseActivity;
import com.garbenor.utils.CommonUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.a.a.c;

import org.json.JSONException;
import org.json.JSONObject;

public class RedpacketsActivity extends ISkinCompatActivity {

  private ObjectAnimator coinAnimator;
  @c(a = R.id.rl_red_packets, c = "onClick")
  RelativeLayout redPacketLayout;
  @c(a = R.id.iv_coin)
  ImageView coinImage;
  @c(a = R.id.tv_money)
  TextView moneyText;
  @c(a = R.id.iv_close, c = "onClick")
  ImageView closeButton;
  @c(a = R.id.tv_share, c = "onClick")
  TextView shareText;
  @c(a = R.id.tv_tips)
  TextView tipsText;

  private boolean coinFlipped = false;
  private JSONObject data;
  private boolean opened;

  private String separator;
  private boolean fromMall;
  private String money;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FinalActivity.a(this);

    readExtras();
    updateCoinImage();
  }

  private void readExtras() {
    // Reads the launch extras; a missing is_from_mall reads as false, which sends the amount
    // lookup to the data JSON.
    Bundle bundle = getIntent().getExtras();
    fromMall = bundle.getBoolean("is_from_mall");
    money = bundle.getString("money");
    separator = " ";
  }

  public static void launch(Activity activity, String money) {
    Bundle args = new Bundle();
    args.putString("user_id", "");
    args.putBoolean("is_from_mall", true);
    args.putString("money", money);
    CommonUtils.launchActivity(activity, RedpacketsActivity.class, args);
  }

  private void updateCoinImage() {
    if (opened) {
      coinImage.setImageResource(R.mipmap.red_packet_btn_opened);
    } else {
      coinImage.setImageResource(R.mipmap.red_packet_btn_open);
    }
  }

  @Override
  protected void onInitAttribute(BaseActivity.ScreenParams bOption) {
    super.onInitAttribute(bOption);
    // The screen has no title bar, so the close view is its own way out.
    bOption.hasTitle = false;
    bOption.layoutId = R.layout.activity_red_packets;
  }

  public void onClick(View v) {
    if (redPacketLayout == v) {
      // Taps are ignored once coinFlipped is set at the end of the flip.
      if (!opened && !coinFlipped) {
        coinAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.flipping_coin);
        coinAnimator.setTarget(coinImage);
        coinAnimator.setDuration(1500);
        coinAnimator.start();
        // The listener is added in the same call right after start, before the animation can end,
        // so onAnimationEnd still runs.
        coinAnimator.addListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {

          }

          @Override
          public void onAnimationEnd(Animator animation) {
            coinImage.setImageResource(R.mipmap.red_packet_btn_opened);
            try {
              coinFlipped = true;
              moneyText.setVisibility(View.VISIBLE);
              if (fromMall) {
                // E.g. money "5" becomes "5" followed by the yun_ji_fen string; the mall case
                // fills the tips text, while the other case shows the share view.
                moneyText.setText(String.valueOf(money + getString(R.string.yun_ji_fen)));
                tipsText.setText(getString(R.string.redpackets_tips));
              } else {
                moneyText.setText(String.valueOf(data.getString("money") + getString(R.string.yun_ji_fen)));
                shareText.setVisibility(View.VISIBLE);
              }
              animateMoneyAppear();

            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }
        });
      }
    } else if (closeButton == v) {
      finish();
    } else if (shareText == v) {

    }
  }

  private void animateMoneyAppear() {
    // Fades the amount from fully transparent to opaque over one second.
    AlphaAnimation animation = new AlphaAnimation(0, 1);
    animation.setDuration(1000);
    moneyText.startAnimation(animation);
  }
}
