/*
 * Base screen whose layout holds a PullToWaveScrollView and a FrameLayout. After creation it can
 * pull the wave open once laid out, as the grid variant does. As the wave's value listener it
 * shifts an optional header by the pull distance. Subclasses put content into the scroll view
 * through addLayoutById or addScrollChild.
 */
package com.rensatro.took.friendcircle.topic;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rensatro.took.R;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.framework.core.BaseActivity;
import com.garbenor.utils.CommonUtils;

public class BaseVirticalWaveScrollViewActivity extends ISkinCompatActivity implements PullToWaveBase.WaveValueListener {
	protected PullToWaveScrollView waveScrollView;
	protected FrameLayout contentLayout;
	
	private View headerView;
	
	/**
	 * Checked only when the posted runnable runs, so a subclass sets it true right after
	 * super.onCreate, within the 50ms delay.
	 */
	protected boolean waveEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		waveScrollView = (PullToWaveScrollView) findViewById(R.id.ptwsv);
		if (waveScrollView != null) {
			// Retry until the scroll view has been laid out, then pull the wave open by 100dp
			waveScrollView.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (waveEnabled) {
						// A view not ready for a pull start ends the retries for good.
						if (waveScrollView.isReadyForPullStart()) {
							if (waveScrollView
									.getWaveView().getWidth() != 0) {
								waveScrollView.scrollBy(-CommonUtils.dipToPixel(
										BaseVirticalWaveScrollViewActivity.this, 100));
							} else {
								waveScrollView.postDelayed(this, 20);
							}
						}
					}
				}
			}, 50);
		} else {
			// Thrown before contentLayout is looked up, so a layout without R.id.ptwsv never
			// reaches the listener registration.
			throw new RuntimeException("PullToWaveScrollView No Find");
		}
		contentLayout = (FrameLayout) findViewById(R.id.fl);
		waveScrollView.setWaveValueListener(this);
	}

	@Override
	public void onWaveScrolled(int scrollY) {
		// Only pulls past the top move the header: scrollY -80 gives translationY 80, while any
		// positive scrollY sets it back to 0.
		if (headerView != null) {
			int value = scrollY > 0 ? 0 : scrollY;
			ViewCompat.setTranslationY(headerView, -value);
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams config) {
		super.onInitAttribute(config);
		config.layoutId = R.layout.activity_basevirticalwavescrollview;
	}

	protected void addLayoutById(int id) {
		// Inflated with no parent, so the root's own layout attributes are dropped and both
		// dimensions are forced to MATCH_PARENT.
		addScrollChild(LayoutInflater.from(this).inflate(id, null),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected void addScrollChild(View v, ViewGroup.LayoutParams params) {
		waveScrollView.addView(v, params);
	}
}
