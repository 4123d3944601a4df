/*
 * Runs keyed requests on a cached thread pool and reports their end on the main thread. Sending a
 * request records it in runningEvents and posts a start message. The main handler hands it to a
 * worker, which runs the runners registered for its key and then posts a finish message back.
 * Listeners are then notified on the main looper. A request equal to one already running is merged
 * into it instead of running again. Key-wide listeners added or removed during dispatch are queued
 * and applied afterwards.
 */
package com.framework.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import org.apache.commons.collections4.map.MultiValueMap;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class EventManager extends EventBase{

	private static EventManager instance = new EventManager();
	
	public static EventManager getInstance(){
		return instance;
	}
	
	// what: 4 = publish progress, 3 = request finished, 2 = start event, 1 = notify event end
	private static Handler mainHandler = new Handler(Looper.getMainLooper()){
		// Every branch runs on the main looper. Only what 2 moves work to the executor, and its
		// worker posts what 3 back, so finishEvent and all end listeners run on the main thread.
		public void handleMessage(Message msg) {
			// What 4 tells the request's own progress listeners its current progress.
			if(msg.what == 4){
				Request e = (Request)msg.obj;
				for(ProgressListener l : e.getProgressListeners()){
					l.onProgress(e, e.getProgress());
				}
			}else if(msg.what == 3){
				instance.finishEvent((Request)msg.obj);
			}else if(msg.what == 2){
				final Request e = (Request)msg.obj;
	            instance.executor.execute(new Runnable(){
		    		public void run() {
		    			instance.runEventTask(e);
		    			mainHandler.sendMessage(mainHandler.obtainMessage(3, e));
		    		}
		    	});
    		}else if(msg.what == 1){
    			instance.notifyEventEnd((Request)msg.obj);
    		}
		};
	};
	
	/**
	 * Runners by key. registerEventRunner keeps one per key, and the map is locked because workers
	 * read it while other threads register.
	 */
	private MultiValueMap<String, EventRunnable> completionListeners = new MultiValueMap<String, EventRunnable>();
	
	/**
	 * Key-wide end listeners, called for every request with that key after the request's own
	 * listeners.
	 */
	private MultiValueMap<String, EventRunEndListener> endListeners = new MultiValueMap<String, EventRunEndListener>();
	
	/**
	 * Adds and removes requested while dispatching is true are collected here and applied once the
	 * dispatch loop ends.
	 */
	private MultiValueMap<String, EventRunEndListener> pendingEndListeners = new MultiValueMap<String, EventRunEndListener>();
	
	private MultiValueMap<String, EventRunEndListener> pendingRemoveListeners = new MultiValueMap<String, EventRunEndListener>();
	
	/**
	 * True only while notifyEventEnd walks endListeners, so callbacks cannot change the collection
	 * being iterated.
	 */
	private boolean dispatching = false;
	
	private MultiValueMap<String, ProgressListener> progressListeners = new MultiValueMap<String, ProgressListener>();
	
	/**
	 * Keyed by Request equality, so requests that compare equal share one entry and one execution.
	 */
	private ConcurrentHashMap<Request, Request> runningEvents = new ConcurrentHashMap<Request, Request>();
	
	private ExecutorService executor; 
	
	/**
	 * Attached to each request in runEventTask, it forwards that request's progress to the
	 * listeners registered for its key.
	 */
	private ProgressListener progressRelay = new ProgressListener() {
		
		@Override
		public void onProgress(Request e, int progress) {
			Collection<ProgressListener> cs = progressListeners.getCollection(e.getKey());
			if(cs != null){
				for(ProgressListener l : cs){
					l.onProgress(e, progress);
				}
			}
		}
	};
	
	private EventManager(){
		executor = Executors.newCachedThreadPool();
	}
	
	public Request sendEvent(int what,Object...args){
		return enqueue(new Request(what,args),0);
	}
	
	public Request sendEvent(String key,Object...args){
		return enqueue(new Request(key,args),0);
	}
	
	/**
	 * Only the start is delayed. The request enters runningEvents at once, so equal requests sent
	 * during the delay merge into it.
	 */
	public Request sendEventDelayed(int key,long delay,Object...args){
		return enqueue(new Request(key, args), delay);
	}
	
	public Request sendEvent(int what,EventRunEndListener l,Object...args){
		Request e = new Request(what,args);
		e.addEventListener(l);
		return enqueue(e, 0);
	}
	
	public Request sendEvent(String key,EventRunEndListener l,Object...args){
		Request e = new Request(key,args);
		e.addEventListener(l);
		return enqueue(e, 0);
	}
	
	/**
	 * putIfAbsent is atomic. For example, if sendEvent(5, "a") is called twice before the first
	 * run finishes, the second call's listeners join the first request, that request is returned,
	 * and the runner runs once.
	 */
	private Request enqueue(Request e,long delayMillis) {
		Request running = runningEvents.putIfAbsent(e, e);
		if(running == null){// no duplicate
			mainHandler.sendMessageDelayed(mainHandler.obtainMessage(2,e), delayMillis);
		}else{
			running.addEventListeners(e.getEventListeners());
			running.addProgressListeners(e.getProgressListeners());
			e = running;
		}
		return e;
	}
	
	public Request sendEventSync(int what,Object...args){
		return runEvent(what, null, null, args);
	}
	
	public Request runEvent(int what,RequestCallback callback,RequestProgressBinder binder,Object...args){
		return runEvent(String.valueOf(what), callback, binder, args);
	}
	
	/**
	 * Runs the runners on the caller's thread and still posts what 3, so listeners are notified on
	 * the main thread.
	 */
	public Request runEvent(String key,RequestCallback callback,RequestProgressBinder binder,Object...args){
		final Request e = new Request(key,args);
		if(callback != null){
			callback.setRequest(e);
		}
		if(binder != null){
			binder.register(e);
		}
		Request running = runningEvents.putIfAbsent(e, e);
		if(running == null){// no duplicate
			runEventTask(e);
			// Removed here before finishEvent removes it again, so runningEvents is cleared even
			// before the main thread handles the message.
			runningEvents.remove(e);
			mainHandler.sendMessage(mainHandler.obtainMessage(3, e));
			running = e;
		}else{
			final Request joined = running;
			final CountDownLatch done = new CountDownLatch(1);
			final EventRunEndListener endListener = new EventRunEndListener() {
				@Override
				public void onEventRunEnd(Request finished) {
					e.copyStateFrom(finished);
					done.countDown();
				}
			};
			// Checking and attaching on the main looper, the thread where finishEvent runs, means
			// the request cannot finish between the check and the add. This join step therefore
			// needs the main looper to be free while the caller waits.
			mainHandler.post(new Runnable() {
				public void run() {
					// Absent from runningEvents means the request already finished, so its state
					// is copied at once.
					if(runningEvents.get(joined) == joined){
						joined.addEventListener(endListener);
					}else{
						endListener.onEventRunEnd(joined);
					}
				}
			});
			try {
				// Waits at most 20 seconds. The joined request, not e, is returned either way.
				done.await(20000, TimeUnit.MILLISECONDS);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return running;
	}
	
	public void cancelEvent(Request e){
		if(e != null){
			// Only marks the request finished, which makes isEventRunning report false for it.
			e.finish();
		}
	}
	
	public void registerEventRunner(int what,EventRunnable c){
		registerEventRunner(String.valueOf(what),c);
	}
	
	public void registerEventRunner(String key,EventRunnable c){
		synchronized (completionListeners) {
			// Drops any earlier runner for the key, so the new one replaces it.
			completionListeners.remove(key);
			completionListeners.put(key, c);
		}
	}
	
	public void removeCompletionListener(int what,EventRunnable c){
		removeCompletionListener(String.valueOf(what), c);
	}
	
	public void removeCompletionListener(String key,EventRunnable c){
		synchronized (completionListeners) {
			completionListeners.removeMapping(key, c);
		}
	}
	
	public boolean isRunning(int what){
		return isRunning(String.valueOf(what));
	}
	
	public boolean isRunning(String key){
		// Iterates a snapshot of the keys and matches by key alone, whatever the args. Requests
		// marked finished but not yet removed still count.
		ArrayList<Request> tasks = new ArrayList<Request>(((AbstractMap<Request, Request>) runningEvents).keySet());
		for (Request e : tasks) {
			if(TextUtils.equals(e.getKey(), key)){
				return true;
			}
		}
		return false;
	}
	
	public boolean isEventRunning(Request request){
		Request e = runningEvents.get(request);
		// Needs both an equal entry in runningEvents and a request not yet marked finished.
		return e != null && !e.isFinished();
	}
	
	public boolean hasRunningEvent(int key,Object...args){
		return isEventRunning(new Request(key, args));
	}
	
	public Request findRunningEvent(int key,Object...args){
		return runningEvents.get(new Request(key, args));
	}
	
	public void addEventListener(int what,EventRunEndListener l){
		addEventListener(String.valueOf(what), l);
	}
	
	public void addEventListener(String key,EventRunEndListener l){
		if(dispatching){
			putListener(pendingEndListeners,key,l);
		}else{
			putListener(endListeners, key, l);
		}
	}
	
	public void addEventListenerOnce(int what,final EventRunEndListener listener){
		addEventListener(what, new EventRunEndListener() {
			@Override
			public void onEventRunEnd(Request request) {
				// If this runs during dispatch, the removal is deferred, but this dispatch calls
				// the listener only once.
				removeEventListener(request.getKey(), this);
				if(listener != null){
					listener.onEventRunEnd(request);
				}
			}
		});
	}
	
	public void removeEventListener(int what,EventRunEndListener l){
		removeEventListener(String.valueOf(what), l);
	}
	
	public void removeEventListener(String key,EventRunEndListener l){
		// A removal deferred this way still lets the listener run in the current dispatch if the
		// loop has not reached it yet.
		if(dispatching){
			putListener(pendingRemoveListeners,key,l);
		}else{
			endListeners.removeMapping(key, l);
		}
	}
	
	private void removePendingListeners(MultiValueMap<String, EventRunEndListener> listeners){
		Collection<EventRunEndListener> cs;
		for(String key : listeners.keySet()){
			cs = listeners.getCollection(key);
			if(cs != null){
				for(EventRunEndListener l : cs){
					endListeners.removeMapping(key, l);
				}
			}
		}
	}
	
	public void clearEventListeners(Request request){
		request.clearEventListeners();
	}
	
	private void putListener(MultiValueMap<String, EventRunEndListener> listeners,String key,EventRunEndListener l){
		listeners.put(key, l);
	}
	
	public void addEventProgressListener(Request e,ProgressListener l){
		e.addProgressListener(l);
	}
	
	public void removeEventProgressListener(Request e,ProgressListener l){
		e.removeProgressListener(l);
	}
	
	public void addProgressListener(int what,ProgressListener l){
		addProgressListener(String.valueOf(what), l);
	}
	
	public void addProgressListener(String key,ProgressListener l){
		progressListeners.put(key, l);
	}
	
	public void removeProgressListener(int what,ProgressListener l){
		removeProgressListener(String.valueOf(what), l);
	}
	
	public void removeProgressListener(String key,ProgressListener l){
		progressListeners.removeMapping(key, l);
	}
	
	/**
	 * Sends what 4, so e's own progress listeners hear its current progress on the main thread.
	 */
	void postFinish(Request e){
		mainHandler.sendMessage(mainHandler.obtainMessage(4, e));
	}
	
	protected boolean runEventTask(final Request e) {
		e.addProgressListener(progressRelay);
		
		try {
			Collection<EventRunnable> cs;
			// Runners are copied under the lock and run outside it, so a long runner does not
			// block registration.
			synchronized (completionListeners) {
				cs = completionListeners.getCollection(e.getKey());
				if(cs != null){
					cs = new ArrayList<EventRunnable>(cs);
				}
			}
			if(cs != null){
				for(EventRunnable r : cs){
					r.run(e);
				}
			}
			// Progress jumps to 100 only on success. A runner that throws instead leaves the
			// exception on the request, and the method still returns true.
			if(e.isSuccess()){
				e.setProgress(100);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			e.setException(ex);
		}
		return true;
	}
	
	protected void finishEvent(Request e) {
		// Removed before notifying, so a listener that sends an equal request starts a fresh run
		// instead of merging into this finished one.
		runningEvents.remove(e);
		notifyEventEnd(e);
	}
	
	private void notifyEventEnd(Request e) {
		List<EventRunEndListener> ls = e.getEventListeners();
		if(ls != null && ls.size() > 0){
			// One try covers all of the request's own listeners, so one that throws skips the
			// rest. Each key-wide listener below has its own try.
			try {
				for(EventRunEndListener l : ls){
					l.onEventRunEnd(e);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		dispatching = true;
		Collection<EventRunEndListener> cs = endListeners.getCollection(e.getKey());
		if(cs != null){
			for(EventRunEndListener l : cs){
				try {
					l.onEventRunEnd(e);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		dispatching = false;
		// Pending adds are merged before pending removes, so a listener added and then removed
		// during the same dispatch ends up removed.
		if(pendingEndListeners.size() > 0){
			endListeners.putAll(pendingEndListeners);
			pendingEndListeners.clear();
		}
		if(pendingRemoveListeners.size() > 0){
			removePendingListeners(pendingRemoveListeners);
			pendingRemoveListeners.clear();
		}
	}
}
