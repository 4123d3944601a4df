/*
 * Loads results for items off the main thread and delivers each one to a holder, such as a reused
 * view, only while that holder still wants the same item. load() first records which item a holder
 * wants in pendingItems. It then either hands back a cached result at once or submits a LoadTask
 * to a cached thread pool that every loader shares. The task waits on the static lock until
 * AppContext is ready, loads under a per-item ReentrantLock, caches the result and posts delivery
 * to the main handler. Delivery happens only if the holder is still alive and still pending for
 * that item, and cancel() removes the entry so results still in flight are dropped.
 */
package com.garbenor.common.loader;

import android.util.SparseArray;

import com.framework.core.AppContext;
import com.garbenor.core.callback.LifecycleCallback;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AsyncLoader<Holder,Item,Result>{
	
	/**
	 * Static, so every loader instance and subclass submits to one pool; a cached pool starts
	 * threads on demand, so tasks for different items run in parallel.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Monitor that LoadTask threads wait on while AppContext is not ready; LifecycleAdapter
	 * notifies it on foreground.
	 */
	private static Object lock = new Object();
	
	static{
		// Runs once per class load, so one wake-up hook serves all loaders.
		AppContext.addPlugin(new LifecycleAdapter());
	}
	
	/**
	 * Created on the first non-null listener and stays null otherwise, which markPending and
	 * unmarkPending check before iterating.
	 */
	private List<LoadListener<Holder, Item>> listeners;
	/**
	 * Holder hashCode to the item it currently wants, guarded by synchronizing on the array
	 * itself; a newer load for the same holder overwrites the entry, which is what isStale
	 * detects.
	 */
	private SparseArray<Item> pendingItems = new SparseArray<Item>();
	/**
	 * One lock per item, so two tasks for an equal item load only once: the second waits, then
	 * finds the cached result. Weak keys let entries go when items become unreachable.
	 */
	private Map<Item, ReentrantLock> locks = new WeakHashMap<Item, ReentrantLock>();
	private ResultCache<Item, Result> resultCache = new MapResultCache<Item, Result>();
	
	public void addListener(LoadListener<Holder, Item> listener){
		if(listener != null){
			if(listeners == null){
				listeners = new LinkedList<LoadListener<Holder, Item>>();
			}
			listeners.add(listener);
		}
	}
	
	public void setResultCache(ResultCache<Item, Result> resultCache) {
		this.resultCache = resultCache;
	}
	
	/**
	 * The holder must be non-null because markPending uses its hashCode. Marking comes first so an
	 * older task on this holder already sees itself stale. On a cache hit, onLoaded runs on the
	 * calling thread and no task starts.
	 */
	public void load(Holder holder,Item item){
		markPending(holder, item);
		Result result = getCachedResult(item);
		if(result == null){
			onLoadStart(holder, item);
			submit(holder, item);
		}else{
			onLoaded(holder, item, result);
		}
	}
	
	/**
	 * An in-flight task for this holder then finds no pending item and skips loading or delivery.
	 */
	public void cancel(Holder holder){
		unmarkPending(holder);
	}
	
	public void submit(Holder holder,Item item){
		executor.submit(new LoadTask(holder, item));
	}
	
	public void onLoadStart(Holder holder,Item item){
		
	}
	
	public void onLoadFinish(Holder holder,Item item){
		
	}
	
	public abstract void onLoaded(Holder holder,Item item,Result result);
	
	public void deliver(Holder holder,Item item,Result result){
		if(holder != null){
			onLoaded(holder, item, result);
		}
	}
	
	/**
	 * Null results are never stored, so a failed load is retried on the next request.
	 */
	public void cacheResult(Item item,Result result){
		if(result != null){
			synchronized (resultCache) {
				resultCache.put(item, result);
			}
		}
	}
	
	public Result getCachedResult(Item item){
		synchronized (resultCache) {
			return resultCache.get(item);
		}
	}
	
	public void clearCache(){
		synchronized (resultCache) {
			resultCache.clear();
		}
	}
	
	protected void markPending(Holder holder,Item item){
		synchronized (pendingItems) {
			pendingItems.put(holder.hashCode(), item);
		}
		if(listeners != null){
			for(LoadListener<Holder, Item> listener : listeners){
				listener.onLoadStart(holder, item);
			}
		}
	}
	
	protected void unmarkPending(Holder holder){
		synchronized (pendingItems) {
			pendingItems.remove(holder.hashCode());
		}
		if(listeners != null){
			for(LoadListener<Holder, Item> listener : listeners){
				listener.onLoadCancel(holder);
			}
		}
	}
	
	protected ReentrantLock lockFor(Item item){
		ReentrantLock lock = locks.get(item);
		if(lock == null){
			lock = new ReentrantLock();
			locks.put(item, lock);
		}
		return lock;
	}
	
	protected abstract Result doLoad(Item item);
	
	/**
	 * Wakes every task blocked in LoadTask.run whenever the app returns to the foreground.
	 */
	private static class LifecycleAdapter implements LifecycleCallback{
		@Override
		public void onForeground() {
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		@Override
		public void onBackground() {}
	}
	
	private class LoadTask implements Runnable {
		
		ReentrantLock lock;
		WeakReference<Holder> holder;
		Item item;

		public LoadTask(Holder holder, Item item) {
			super();
			lock = lockFor(item);
			this.holder = new WeakReference<Holder>(holder);
			this.item = item;
		}
		
		public void run() {
			// Wait until the application signals it is ready
			synchronized (AsyncLoader.lock) {
				if(!AppContext.isReady()){
					try {
						AsyncLoader.lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Taken only after the readiness wait, so a waiting task holds no item lock.
			lock.lock();
			try{
				// A holder that was collected, cancelled or reused for another item skips the load
				// entirely.
				if(isHolderGone() || isStale()){
					return;
				}
				// Re-read under the item lock: if another task for an equal item just finished,
				// its cached result is reused.
				Result result = getCachedResult(item);
				if(result==null){
					result = doLoad(item);
					cacheResult(item,result);
				}
				final Result ret = result;
				// Delivery runs on the main thread, after the item lock has been released in
				// finally.
				AppContext.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
							Holder d = holder.get();
							// Checked again because the holder may have been reused between
							// loading and this post.
							if(d != null && !isStale()){
								synchronized (pendingItems) {
									pendingItems.remove(d.hashCode());
								}
								if(ret==null){
									onLoadFinish(d, item);
								}else{
									deliver(d, item, ret);
								}
							}
					}
				});
			}finally{
				lock.unlock();
			}
			
		}
		
		protected boolean isHolderGone() {
			return holder.get() == null;
		}
		
		// The holder was recycled for another item or is gone
		protected boolean isStale(){
			// Defaults to stale, so a collected holder counts as stale.
			boolean isStale = true;
			Holder mh = holder.get();
			if (mh != null) {
				Item itemOfHolder;
				synchronized (pendingItems) {
					itemOfHolder = pendingItems.get(mh.hashCode());
				}
				// Example: the holder was loading A, then load(holder, B) replaced its entry, so
				// the A task reads B and reports stale; after cancel the lookup is null and also
				// stale.
				isStale = !item.equals(itemOfHolder);
			}
			return isStale;
		}
	}

}
