/*
 * Plays short sound effects and vibrations from static state guarded by one shared lock. playSound
 * lazily loads a single configured sound into a shared SoundPool and throttles its playback.
 * playResource loads resources on demand through a LockedSoundPlayer, which plays each one when
 * its load finishes. Both paths create the pool if needed and share it. vibrate throttles a 200 ms
 * vibration the same way playSound throttles sound.
 */
package com.garbenor.common.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.framework.core.AppContext;

public class SoundEffects{

	private static int soundResId;
	/**
	 * Sample id returned by SoundPool.load for soundResId, zero until playSound first loads it.
	 */
	private static int streamId;
	private static long lastPlayTime;
	private static long lastVibrateTime;
	
	/**
	 * Guards the sound state here and is also passed to LockedSoundPlayer, so plays and load
	 * callbacks contend on one monitor.
	 */
	private static Object lock = new Object();
	private static SoundPool soundPool;
	private static SoundPoolPlayer player;
	private static Vibrator vibrator;
	
	public static void setSoundResId(int resId){
		soundResId = resId;
	}
	
	public static void playSound(){
		synchronized (lock) {
			if(streamId == 0){
				if(soundResId == 0){
					return;
				}
				// The sound is loaded only once a resource is set, so a later setSoundResId call
				// has no effect after this. The pool may already exist from playResource.
				if(soundPool == null){
					soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
				}
				streamId = soundPool.load(AppContext.getContext(), soundResId,1);
			}
			// plays at most once per second
			long time = System.currentTimeMillis();
			if(time - lastPlayTime > 1000){
				playStream(soundPool,streamId);
			}
			// The timestamp is updated even when the sound is skipped, so calls under a second
			// apart keep it silent; for example, calls at t, t+800 and t+1600 ms play only at t.
			lastPlayTime = time;
		}
	}
	
	public static void playResource(int res){
		playResource(res, null);
	}
	
	public static void playResource(int res,PlayStrategy strategy){
		synchronized (lock) {
			if(player == null){
				if(soundPool == null){
					soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
				}
				// Created once and reused for every later request.
				player = new LockedSoundPlayer(soundPool, lock);
			}
			player.playResource(res, strategy);
		}
		
	}
	
	private static int playStream(SoundPool pool,int streamId){
		// Full left and right volume, priority 0, no loop, normal rate.
		return pool.play(streamId, 1, 1, 0, 0, 1f);
	}
	
	public static void vibrate(){
		if(vibrator == null){
			vibrator = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		}
		long time = System.currentTimeMillis();
		if(time - lastVibrateTime > 1000){
			vibrator.vibrate(200);
		}
		// Same rule as sound: a skipped call still resets the timer.
		lastVibrateTime = time;
	}
	
	public static interface PlayStrategy{
		public int play(SoundPool pool,int streamId);
	}
	
	public static class SoundPoolPlayer implements SoundPool.OnLoadCompleteListener{
		private SoundPool soundPool;
		// resource id -> sample id
		private SparseIntArray loadedIds;
		// samples still loading that should play once ready
		private SparseIntArray pendingIds;
		/**
		 * Sample ids whose load has finished, filled by onLoadComplete.
		 */
		private SparseIntArray completedIds;
		/**
		 * Strategy per sample id, stored only on the first request for a resource.
		 */
		private SparseArray<PlayStrategy> callbacks;
		
		public SoundPoolPlayer(){
			this(new SoundPool(10, AudioManager.STREAM_SYSTEM, 5));
		}
		
		public SoundPoolPlayer(SoundPool soundPool){
			this.soundPool = soundPool;
			this.soundPool.setOnLoadCompleteListener(this);
		}
		
		public void playResource(int resourceId){
			playResource(resourceId, null);
		}
		
		public void playResource(int resourceId,PlayStrategy strategy){
			if(loadedIds == null){
				loadedIds = new SparseIntArray();
			}
			// -1 marks a resource that was never requested.
			int loadId = loadedIds.get(resourceId, -1);
			if(loadId == -1){
				// First request: start the load and queue the sample to play once loading
				// completes; nothing plays yet.
				loadId = soundPool.load(AppContext.getContext(), resourceId,1);
				if(pendingIds == null){
					pendingIds = new SparseIntArray();
				}
				pendingIds.put(loadId, loadId);
				if(strategy != null){
					if(callbacks == null){
						callbacks = new SparseArray<SoundEffects.PlayStrategy>();
					}
					callbacks.put(loadId, strategy);
				}
				loadedIds.put(resourceId, loadId);
			}else if(isPendingPlay(loadId)){
				playLoaded(loadId);
			}
		}
		
		public void release(){
			soundPool.release();
		}
		
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId,
				int status) {
			if(completedIds == null){
				completedIds = new SparseIntArray();
			}
			completedIds.put(sampleId, sampleId);
			// A zero lookup means the sample was not queued, and deleting it makes the automatic
			// play happen only once per load.
			if(pendingIds != null && pendingIds.get(sampleId) != 0){
				pendingIds.delete(sampleId);
				playLoaded(sampleId);
			}
		}
		
		protected void playLoaded(int loadId){
			PlayStrategy strategy = null;
			if(callbacks != null){
				strategy = callbacks.get(loadId);
			}
			if(strategy == null){
				// Without a strategy the sample plays once at full volume.
				playStream(soundPool, loadId);
			}else{
				strategy.play(soundPool,loadId);
			}
		}
		
		protected boolean isPendingPlay(int loadId){
			return completedIds != null && completedIds.get(loadId, -1) != -1;
		}
	}
	/**
	 * Wraps each state-touching step in the shared lock, so the maps are only read and written
	 * under the monitor that SoundEffects holds. Because Java monitors are reentrant, acquiring it
	 * again from inside SoundEffects.playResource does not block.
	 */
	public static class LockedSoundPlayer extends SoundPoolPlayer{
		private Object lock;
		
		public LockedSoundPlayer(SoundPool soundPool,Object lock) {
			super(soundPool);
			this.lock = lock;
		}
		
		@Override
		public void playResource(int resourceId, PlayStrategy strategy) {
			synchronized (lock) {
				super.playResource(resourceId, strategy);
			}
		}
		
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId,
				int status) {
			synchronized (lock) {
				super.onLoadComplete(soundPool, sampleId, status);
			}
		}
		
		@Override
		protected void playLoaded(int loadId) {
			synchronized (lock) {
				super.playLoaded(loadId);
			}
		}
		
		@Override
		protected boolean isPendingPlay(int loadId) {
			synchronized (lock) {
				return super.isPendingPlay(loadId);
			}
		}
	}
	
	public static class LoopPlayStrategy implements PlayStrategy{
		@Override
		public int play(SoundPool pool, int streamId) {
			// A loop count of -1 makes SoundPool repeat the sample until it is stopped.
			return pool.play(streamId, 1, 1, 0, -1, 1f);
		}
	}
}
