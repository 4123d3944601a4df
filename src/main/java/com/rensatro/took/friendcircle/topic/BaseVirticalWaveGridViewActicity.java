/*
 * Base screen for a layout holding a PullToWaveGridView. After creation, a delayed runnable can
 * pull the wave open once the grid has been laid out. The inner GridView is exposed to subclasses.
 */
package com.rensatro.took.friendcircle.topic;

import android.os.Bundle;
import android.widget.GridView;

import com.rensatro.took.R;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.framework.core.BaseActivity;
import com.garbenor.utils.CommonUtils;

public class BaseVirticalWaveGridViewActicity extends ISkinCompatActivity {

	private GridView gridView;
	
	/**
	 * Read only when the delayed runnable fires about 50ms after creation, so a subclass must set
	 * it true before then for the wave to open.
	 */
	protected boolean waveEnabled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final PullToWaveGridView waveGridView = (PullToWaveGridView) findViewById(R.id.ptwgv);
		if(waveGridView!=null){
			gridView = waveGridView.getWaveView();
			
			// Retry until the grid has been laid out, then pull the wave open by 100dp
			gridView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(waveEnabled){
						// When not ready for a pull start, the runnable ends without rescheduling,
						// so the wave stays closed.
						if(waveGridView.isReadyForPullStart()){
							if(gridView.getWidth() !=0){
								waveGridView.scrollBy(-CommonUtils.dipToPixel(BaseVirticalWaveGridViewActicity.this, 100));
							}else{
							    waveGridView.postDelayed(this, 20);
							}
						}
					}
				}
			}, 50);
		}else{
			throw new RuntimeException("PullToWaveScrollView No Find");
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams config) {
		super.onInitAttribute(config);
		// onCreate looks up R.id.ptwgv after this setup and throws if it is missing, so a
		// replacement layout must keep that view.
		config.layoutId = R.layout.activity_basevirticalwavegridview;
	}
	
	protected GridView getGridView(){
		return gridView;
	}
}
