/*
 * Carries one keyed operation with its params and gathers its outcome: results, exception, success
 * flag, progress and listeners. Identity rests on key plus params, so two requests built from the
 * same values act as one map or set key. Result and listener lists are made on first add, so their
 * getters may return null. finish marks the request done and tells its RequestListener, and
 * copyStateFrom takes the outcome of another request.
 */
package com.framework.core;

import com.garbenor.utils.CommonUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Request{
	
	protected final String key;
	protected Object[] params;
	protected int hash;
	/**
	 * Zero until the int constructor sets it or getNumericCode parses it from the key.
	 */
	private int numericCode;
	
	protected List<Object> results;
	protected boolean finished;
	protected Exception exception;
	protected RequestListener listener;
	protected List<EventBase.EventRunEndListener> eventListeners;
	protected List<ProgressListener> progressListeners;
	protected int progress;
	protected boolean success = false;
	
	public Request(String key,Object[] params) {
		this.key = key;
		this.params = params;
		// Hash is fixed here, so changing params later does not change map placement.
		this.hash = getKey().hashCode();
		// Null params are skipped; e.g. key "a" (hash 97) with params {null, "b"} gives 97*29+98 =
		// 2911. The key must not be null.
		if(this.params != null){
			for(Object o : params){
				if(o != null){
					hash = hash*29 + o.hashCode();
				}
			}
		}
	}
	
	public Request(int code, Object[] params){
		this(String.valueOf(code), params);
		numericCode = code;
	}
	
	/**
	 * Only values above zero are cached; for zero or negative codes each call parses the key
	 * again.
	 */
	public int getNumericCode(){
		if(numericCode > 0){
			return numericCode;
		}
		int c = CommonUtils.parseInt(key);
		numericCode = c;
		return c;
	}
	
	public String getKey(){
		return key;
	}
	
	@Override
	public boolean equals(Object o) {
		// Two requests are equal when their stored hashes, keys and params all match.
		return o == this || (o != null && o instanceof Request && hash == ((Request)o).hash
				&& key.equals(((Request)o).key) && Arrays.equals(params, ((Request)o).params));
	}
	
	@Override
	public int hashCode() {
		return hash;
	}
	
	@Override
	public String toString() {
		// Null params are left out and each kept one is followed by a comma, e.g. key "7" with
		// {"x", null} gives code=7{x,}.
		StringBuffer sb = new StringBuffer("code=");
		sb.append(key);
		sb.append("{");
		if(params != null){
			for(Object o : params){
				if(o != null){
					sb.append(o.toString()).append(",");
				}
			}
		}
		sb.append("}");
		return sb.toString();
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public boolean isSuccess() {
		return success;
	}
	
	/**
	 * Only one RequestListener is held; a new call replaces the previous one.
	 */
	public void setListener(RequestListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Clears the success flag before notifying, so the listener sees a finished, unsuccessful
	 * request.
	 */
	void finish() {
		finished = true;
		success = false;
		if(listener != null){
			listener.onRequestFinished(this);
		}
	}
	
	/**
	 * Copies the outcome only, not listeners, params or progress; the results list is shared by
	 * reference, so later adds show in both requests.
	 */
	void copyStateFrom(Request request){
		results = request.results;
		exception = request.exception;
		success = request.success;
		finished = request.finished;
	}

	public void addEventListener(EventBase.EventRunEndListener listener){
		if(eventListeners == null){
			eventListeners = new ArrayList<>();
		}
		eventListeners.add(listener);
	}
	
	/**
	 * The index must lie between zero and the list size; on a fresh list only zero is accepted.
	 */
	public void addEventListenerAt(int index,EventBase.EventRunEndListener listener){
		if(eventListeners == null){
			eventListeners = new ArrayList<>();
		}
		eventListeners.add(index,listener);
	}
	
	public void addEventListeners(Collection<EventBase.EventRunEndListener> listeners){
		if(listeners != null){
			if(eventListeners == null){
				eventListeners = new ArrayList<>();
			}
			eventListeners.addAll(listeners);
		}
	}
	
	public void removeEventListener(EventBase.EventRunEndListener listener){
		if(eventListeners != null){
			eventListeners.remove(listener);
		}
	}
	
	/**
	 * Drops the whole list; a later add starts a new one.
	 */
	void clearEventListeners(){
		eventListeners = null;
	}
	
	List<EventBase.EventRunEndListener> getEventListeners(){	
		return eventListeners;
	}
	
	void addProgressListener(ProgressListener listener){
		if(progressListeners == null){
			progressListeners = new ArrayList<>();
		}
		progressListeners.add(listener);
	}
	
	void addProgressListeners(Collection<ProgressListener> listeners){
		if(listeners != null){
			if(progressListeners == null){
				progressListeners = new ArrayList<>();
			}
			progressListeners.addAll(listeners);
		}
	}
	
	void removeProgressListener(ProgressListener listener){
		if(progressListeners != null){
			progressListeners.remove(listener);
		}
	}
	
	public List<ProgressListener> getProgressListeners(){
		return progressListeners;
	}
	
	/**
	 * Acts only when the value changes, so setProgress(0) on a fresh request does nothing; the
	 * request goes to EventManager.postFinish only while progress listeners exist.
	 */
	public void setProgress(int progress){
		if(this.progress != progress){
			this.progress = progress;
			if(progressListeners != null){
				EventManager.getInstance().postFinish(this);
			}
		}
	}
	
	public int getProgress(){
		return progress;
	}
	
	public boolean isFinished(){
		return finished;
	}
	
	public Object getParam(int index){
		// Returns null when params is null or the index is past the end; a negative index is not
		// allowed.
		return params != null && params.length > index ? params[index] : null;
	}
	
	/**
	 * Returns the first param that is an instance of clazz; null params never match.
	 */
	public <T> T findParam(Class<T> clazz){
		if(params != null){
			for(Object obj : params){
				if(clazz.isInstance(obj)){
					return (T)obj;
				}
			}
		}
		return null;
	}
	
	public void setException(Exception e){
		exception = e;
	}
	
	public String getErrorMessage(){
		return exception == null ? null : exception.getMessage();
	}
	
	public Exception getException(){
		return exception;
	}
	
	public void addResult(Object result){
		if(results == null){
			results = new ArrayList<>();
		}
		results.add(result);
	}
	
	public Object getResult(int index){
		// Null when nothing was added or the index is past the end.
		return results != null && index < results.size() ? results.get(index) : null;
	}
	
	public <T> T findResult(Class<T> clazz){
		if(results != null){
			for(Object o : results){
				if(clazz.isInstance(o)){
					return (T)o;
				}
			}
		}
		return null;
	}
}
