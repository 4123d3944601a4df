/*
 * Resolves string locators to objects for views, per integer config type registered as a
 * LoadConfig. A lookup tries the config's memory cache, then ObjectDatabase, and otherwise sends
 * an EventManager event whose numeric code is the config's type; finished events return through
 * onEventRunEnd. New values from events, notifyObjectChanged, onJsonResult or updateName go
 * through dispatchValue, which converts, caches and persists them, then pushes them to the
 * displayers of every live DisplayGroup. Views bind through a DisplayGroup, which loads on the
 * displayer for the requested type and cancels on the others.
 */
package com.garbenor.im.display;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.common.loader.AsyncLoader;
import com.framework.core.AppContext;
import com.framework.core.EventBase;
import com.framework.core.EventManager;
import com.framework.core.IdentifiedObject;
import com.framework.core.Person;
import com.framework.core.Request;
import com.garbenor.core.db.ObjectDatabase;
import com.garbenor.core.listener.CacheClearListener;
import com.garbenor.core.listener.JsonResultListener;
import com.garbenor.core.listener.PauseResumeListener;
import com.garbenor.core.listener.ResetListener;
import com.garbenor.im.ui.DefaultImageResolver;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.library.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DisplayManager implements CacheClearListener,ResetListener,PauseResumeListener,JsonResultListener,EventBase.EventRunEndListener{
	
	public static interface ResultListener<Result>{
		public void onResult(String locator,Result result);
	}
	
	/**
	 * Locator-keyed AsyncLoader that also carries the config type it serves, set by DisplayGroup
	 * when added, and ResultListeners that onResult calls in the order they were added.
	 */
	public static abstract class BaseDisplayer<Holder extends View,Result> extends AsyncLoader<Holder,String,Result>{
		private int type;
		private List<ResultListener<Result>> listeners2;
		
		public void setType(int type) {
			this.type = type;
		}
		
		public int getType() {
			return type;
		}
		
		public void addResultListener(ResultListener<Result> slistener) {
			if(slistener != null){
				if(listeners2 == null){
					listeners2 = new LinkedList<ResultListener<Result>>();
				}
				listeners2.add(slistener);
			}
		}
		
		public boolean hasListeners(){
			return listeners2 != null && listeners2.size() > 0;
		}
		
		public void onResult(String locator, Result result){
			if(listeners2 != null){
				for(ResultListener<Result> l : listeners2){
					l.onResult(locator, result);
				}
			}
		}
	}
	
	public static abstract class TextDisplayer<Result> extends BaseDisplayer<TextView, Result>{
	}
	
	/**
	 * Each load starts by showing the avatar_user drawable, replacing whatever the view showed
	 * before.
	 */
	public static abstract class ImageDisplayer<Result> extends BaseDisplayer<ImageView, Result>{
		@Override
		public void onLoadStart(ImageView holder, String locator) {
			holder.setImageResource(R.drawable.avatar_user);
		}
	}
	
	/**
	 * Default callback: a request becomes an event with the config's code and the locator as its
	 * only parameter, which onEventRunEnd reads back as getParam(0); requestLoad sends nothing
	 * while isCached, backed by hasRunningEvent, returns true.
	 */
	public static class EventCallbackAdapter implements EventCallback{

		@Override
		public void onEvent(int type,String locator) {
			dataManager.sendEvent(type, new Object[]{locator});
		}

		@Override
		public boolean isCached(int type,String locator) {
			return dataManager.hasRunningEvent(type, locator);
		}
	}
	
	/**
	 * Default converter: convert only casts, throwing ClassCastException for a value that is not
	 * an IdentifiedObject, and convertClass returns the configured class unchanged.
	 */
	public static class IdentityConverter<T> implements Converter<T>{

		@SuppressWarnings("unchecked")
		@Override
		public IdentifiedObject convert(T cls) {
			return (IdentifiedObject) cls;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<?> convertClass(Class<T> cls) {
			return cls;
		}
	}
	
	/**
	 * Static fields initialise in textual order, so dataManager is still null while this
	 * constructor and createDisplayGroup run; neither may use it.
	 */
	protected static DisplayManager instance = new DisplayManager();
	
	protected static EventManager dataManager = EventManager.getInstance();
	
	public static DisplayManager getInstance() {
		return instance;
	}
	
	public static interface Nameable{
		public String getName();
		public void setName(String name);
	}
	
	public static interface EventCallback{
		public void onEvent(int type,String locator);
		public boolean isCached(int type,String locator);
	}
	
	public static interface Converter<T>{
		public IdentifiedObject convert(T cls);
		public Class<?> convertClass(Class<T> cls);
	}
	
	/**
	 * Holds at most one image and one text displayer per config type; adding another under the
	 * same type replaces the first.
	 */
	public static class DisplayGroup{
		
		SparseArray<ImageDisplayer> imageDisplayers = new SparseArray<ImageDisplayer>();
		SparseArray<TextDisplayer> textDisplayers = new SparseArray<TextDisplayer>();
		
		protected DisplayGroup() {
		}
		
		public void clearAll(){
			for(int i = 0;i < textDisplayers.size();++i){
				textDisplayers.valueAt(i).clearCache();
			}
			for(int i = 0;i < imageDisplayers.size();++i){
				imageDisplayers.valueAt(i).clearCache();
			}
		}
		
		/**
		 * For an ImageLoader2, setType builds a PendingViewTracker that reads the type, so it must
		 * run before the displayer is used.
		 */
		public void addImageDisplayer(int type,ImageDisplayer imageDisplayer){
			imageDisplayer.setType(type);
			imageDisplayers.put(type, imageDisplayer);
		}
		
		public ImageDisplayer getImageDisplayer(int type){
			return imageDisplayers.get(type);
		}
		
		public void addTextDisplayer(int type,TextDisplayer textDisplayer){
			textDisplayer.setType(type);
			textDisplayers.put(type, textDisplayer);
		}
		
		public TextDisplayer getTextDisplayer(int type){
			return textDisplayers.get(type);
		}
		
		/**
		 * An empty locator cancels the view on every text displayer so no late result overwrites
		 * the default text; otherwise only the displayer under type loads, e.g. type 1 with
		 * displayers at 1 and 2 loads on 1 and cancels on 2.
		 */
		public void showText(TextView tv,String locator,String defText,int type){
			tv.setText(defText);
			if(TextUtils.isEmpty(locator)){
				for(int i = 0;i < textDisplayers.size();++i){
					textDisplayers.valueAt(i).cancel(tv);
				}
			}else{
				for(int i = 0;i < textDisplayers.size();++i){
					TextDisplayer td = textDisplayers.valueAt(i);
					if(textDisplayers.keyAt(i) == type){
						td.load(tv, locator);
					}else{
						td.cancel(tv);
					}
				}
			}
		}
		
		/**
		 * An empty locator cancels every image displayer and AppContext's image task for the view
		 * and leaves its current image in place.
		 */
		public void showImage(ImageView iv,String locator,int type){
			if(TextUtils.isEmpty(locator)){
				for(int i = 0;i < imageDisplayers.size();++i){
					imageDisplayers.valueAt(i).cancel(iv);
				}
				AppContext.getImageLoader().cancelDisplayTask(iv);
			}else{
				boolean hasDisplayer = false;
				for(int i = 0;i < imageDisplayers.size();++i){
					ImageDisplayer imd = imageDisplayers.valueAt(i);
					if(imageDisplayers.keyAt(i) == type){
						imd.load(iv, locator);
						hasDisplayer = true;
					}else{
						imd.cancel(iv);
					}
				}
				// no displayer for this type: fall back to a default image resource
				if(hasDisplayer == false){
					// The type-based default is tried first, then one chosen from the locator; 0
					// from both leaves the view untouched.
					int defResId = DefaultImageResolver.getResIdForType(type);
					if(defResId == 0){
						defResId = DefaultImageResolver.getResIdForLocator(locator);
					}
					if(defResId != 0){
						try {
							iv.setImageResource(defResId);
						} catch (Exception e) {
							e.printStackTrace();
							// If the resource cannot be set, the view is cleared instead.
							iv.setImageDrawable(null);
						}
					}
				}
			}
		}
	}
	
	/**
	 * objectClass drives database reads, event parameter lookup and convertValue; type is the
	 * event code, which need not equal the key the config is stored under. The ConcurrentHashMap
	 * cache rejects null keys and values.
	 */
	public static class LoadConfig{
		
		Class<?> objectClass;
		int type;
		Map<String, Object> cache = new ConcurrentHashMap<String, Object>();
		Converter converter;
		EventCallback callback;
		
		public LoadConfig(int type,Class<?> objectClass) {
			this.type = type;
			this.objectClass = objectClass;
		}
	}
	
	/**
	 * Weak references to each group from createDisplayGroup; collected entries are removed during
	 * delivery.
	 */
	protected List<WeakReference<DisplayGroup>> listeners = new ArrayList<WeakReference<DisplayGroup>>();
	
	/**
	 * Keyed by the config type passed to getOrLoad and the display methods, not by
	 * LoadConfig.type.
	 */
	protected SparseArray<LoadConfig> configs = new SparseArray<LoadConfig>();
	
	protected DisplayGroup displayGroup;
	
	/**
	 * Config type 1 is the one the display methods, getPerson, getCached and getObjectClass use;
	 * the type argument becomes the event code.
	 */
	public void register(int type,Class<? extends Person> cls){
		registerWithType(1, type, cls);
	}
	
	public void registerWithType(int configType,int loadType, Class<?> cls){
		registerConfig(configType, new LoadConfig(loadType, cls));
	}
	
	/**
	 * A missing converter or callback gets the default; an existing entry for configType is
	 * replaced.
	 */
	public void registerConfig(int configType,LoadConfig config){
		if(config.converter == null){
			config.converter = new IdentityConverter();
		}
		if(config.callback == null){
			config.callback = new EventCallbackAdapter();
		}
		configs.put(configType, config);
		
		// This subscription routes finished events with the config's code to onEventRunEnd.
		dataManager.addEventListener(config.type, this);
	}
	
	protected DisplayManager() {
		AppContext.addPlugin(this);
		displayGroup = createDisplayGroup();
	}

	@Override
	public void onCacheClear() {
		for(int i = 0;i < configs.size();++i){
			configs.valueAt(i).cache.clear();
		}
	}

	@Override
	public void onReset(String key) {
		for(int i = 0;i < configs.size();++i){
			configs.valueAt(i).cache.clear();
		}
		for(WeakReference<DisplayGroup> wdg : listeners){
			DisplayGroup dg = wdg.get();
			if(dg != null){
				dg.clearAll();
			}
		}
	}

	@Override
	public void onPause() {
	}

	// delivers the updates queued while view updates were disabled
	@Override
	public void onResume() {
		// Each type's map keeps only the last value per locator, so an object updated twice while
		// updates were off is delivered once, with its latest value.
		for(int x = 0;x < pendingUpdates.size();++x){
			int type = pendingUpdates.keyAt(x);
			HashMap<String, Object> PendingObjectToUid = pendingUpdates.valueAt(x);
			Iterator<Map.Entry<String, Object>> iterator = PendingObjectToUid.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, Object> entry = iterator.next();
				String locator = entry.getKey();
				Object obj = entry.getValue();
				deliverToDisplayers(locator, obj, type);
			}
		}
		pendingUpdates.clear();
	}

	public void displayImage(ImageView iv,String locator){
		displayImage(iv, locator, false);
	}
	
	/**
	 * With request true a remote load is also asked for, unless one is already running.
	 */
	public void displayImage(ImageView iv,String locator,boolean request){
		displayGroup.showImage(iv, locator, 1);
		if(request){
			requestLoad(locator, 1);
		}
	}
	
	/**
	 * Config type 2, never requested; with no displayer at type 2 the DefaultImageResolver
	 * fallback applies.
	 */
	public void displayImageAlt(ImageView iv,String url){
		displayGroup.showImage(iv, url, 2);
	}
	
	public void displayText(TextView tv,String locator){
		displayText(tv, locator, false);
	}
	
	public void displayText(TextView tv,String locator,String def){
		displayText(tv, locator, def, false);
	}
	
	public void displayText(TextView tv,String locator,boolean request){
		displayText(tv, locator, null, request);
	}
	
	public void displayText(TextView tv,String locator,String def,boolean request){
		displayGroup.showText(tv, locator, def, 1);
		if(request){
			requestLoad(locator, 1);
		}
	}
	
	/**
	 * Replaces the type 1 image displayer in this manager's own group only.
	 */
	public void registerImageDisplayer(ImageDisplayer imDisp){
		displayGroup.addImageDisplayer(1, imDisp);
	}
	
	/**
	 * The group is held only weakly, so a caller must keep a strong reference for it to keep
	 * receiving results.
	 */
	public DisplayGroup createDisplayGroup(){
		DisplayGroup dg = new DisplayGroup();
		dg.addImageDisplayer(1, new AvatarLoader());
		dg.addTextDisplayer(1, new NameLoader());
		listeners.add(new WeakReference<DisplayManager.DisplayGroup>(dg));
		return dg;
	}
	
	/**
	 * Empty string when no Person is cached or stored; that miss still sends a request through
	 * getOrLoad.
	 */
	public String getNameOf(String locator){
		Person person = getPerson(locator, false);
		return person != null ? person.getName() : "";
	}
	
	public Person getCached(String uid){
		LoadConfig config = getConfig(1);
		return config == null ? null : (Person) config.cache.get(uid);
	}
	
	public Person getPerson(String uid,boolean request){
		return (Person) getOrLoad(uid, 1, request);
	}
	
	/**
	 * Only an exact class-name match is dispatched, so a subclass is ignored; dispatch runs on the
	 * main handler.
	 */
	public void notifyObjectChanged(final Person object){
		if(getObjectClass().getName().equals(object.getClass().getName())){
			AppContext.getMainHandler().post(new Runnable() {
				
				@Override
				public void run() {
					dispatchPerson(object.getId(), object);
				}
			});
		}
	}
	
	/**
	 * Renames the cached or stored object in place and dispatches only on a real change, e.g.
	 * "Ann" to "Ann" posts nothing; non-Nameable values are left alone.
	 */
	public void updateName(final String locator, final String name,final int type){
		if(!TextUtils.isEmpty(locator)){
			final Object object = getOrLoad(locator, type, false);
			if(object != null && object instanceof Nameable){
				final Nameable nameable = (Nameable) object;
				if(!TextUtils.equals(name, nameable.getName())){
					nameable.setName(name);
					
					AppContext.getMainHandler().post(new Runnable() {
						
						@Override
						public void run() {
							dispatchValue(type, locator, nameable);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Memory cache, then ObjectDatabase, caching any hit; a database miss forces a request even
	 * when request is false, e.g. unknown "u1" returns null and calls requestLoad("u1", type). An
	 * empty locator or unregistered type returns null without a request.
	 */
	public Object getOrLoad(String locator,int type,boolean request){
		Object result = null;
		if(!TextUtils.isEmpty(locator)){
			LoadConfig config = getConfig(type);
			if(config != null){
				result = config.cache.get(locator);
				if(result == null){
					result = loadFromSource(config, locator);
					if(result == null){
						request = true;
					}else{
						config.cache.put(locator, result);
					}
				}
				if(request){
					requestLoad(locator, type);
				}
			}
		}
		
		return result;
	}

	public void requestLoad(String locator,int type){
		final LoadConfig config = getConfig(type);
		if(config != null && !config.callback.isCached(config.type, locator)){
			config.callback.onEvent(config.type, locator);
		}
	}
	
	protected Object loadFromSource(LoadConfig config,String locator){
		Object object = ObjectDatabase.getInstance().readObject(locator, config.converter.convertClass(config.objectClass), false);
		return object;
	}

	protected LoadConfig getConfig(int type){
		return configs.get(type);
	}
	
	@Override
	public void onEventRunEnd(Request r) {
		if(r.isSuccess()){
			int code = r.getNumericCode();
			LoadConfig config = null;
			int type = -1;
			for(int i = 0;i < configs.size();++i){
				LoadConfig c = configs.valueAt(i);
				if(c.type == code){
					config = c;
					type = configs.keyAt(i);
					break;
				}
			}
			if(config != null){
				String uid = (String) r.getParam(0);
				if(!TextUtils.isEmpty(uid)){
					Object object = r.findParam(config.objectClass);
					if(object != null){
						dispatchValue(type, uid, object);
					}
				}
			}
		}
	}
	
	/**
	 * Config type to locator to latest value, filled only while UI updates are disabled and
	 * emptied by onResume.
	 */
	protected SparseArray<HashMap<String, Object>> pendingUpdates = new SparseArray<HashMap<String,Object>>();
	
	protected void dispatchPerson(String locator,Person object){
		dispatchValue(1,locator, object);
	}
	
	/**
	 * Caching precedes delivery so anything reading through getOrLoad during delivery, such as
	 * TypedResultLoader, already sees the new value.
	 */
	protected void dispatchValue(final int type,final String locator,final Object object){
		final Object convertResult = convertValue(type, locator, object);
		cacheValue(locator, convertResult, type);
		deliverToDisplayers(locator, convertResult, type);
		deliverToListeners(locator, convertResult, type);
	}
	
	/**
	 * Only instances of the configured class are converted; other values, and those of
	 * unregistered types, pass through unchanged.
	 */
	public Object convertValue(int type,String locator,Object object){
		Object convertResult = object;
		Class<?> convertClass = null;
		LoadConfig config = getConfig(type);
		if(config != null){
			convertClass = config.objectClass;
			if(convertClass.isAssignableFrom(object.getClass())){
				convertResult = config.converter.convert(object);
			}
		}
		return convertResult;
	}
	
	/**
	 * IdentifiedObject values are also saved to ObjectDatabase on a background thread, so
	 * loadFromSource finds them after a cache clear.
	 */
	protected void cacheValue(String locator,Object object,int type){
		LoadConfig config = getConfig(type);
		if(config != null){
			config.cache.put(locator, object);
			if(object instanceof IdentifiedObject){
				final IdentifiedObject io = (IdentifiedObject) object;
				AppContext.runInBackground(new Runnable() {
					
					@Override
					public void run() {
						ObjectDatabase.getInstance().saveObject(io, false);
					}
				});
			}
		}
	}
	
	/**
	 * Only the text displayer under type receives the value here, and only if it has listeners;
	 * while UI updates are disabled it is queued instead.
	 */
	protected <T> void deliverToDisplayers(String locator,T newValue,int type){
		if(AppContext.isUiUpdateEnabled()){
			Iterator<WeakReference<DisplayGroup>> iterator = listeners.iterator();
			while(iterator.hasNext()){
				WeakReference<DisplayGroup> wl = iterator.next();
				DisplayGroup l = wl.get();
				if(l == null){
					iterator.remove();
				}else{
					TextDisplayer textDisplayer = l.getTextDisplayer(type);
					if(textDisplayer != null && textDisplayer.hasListeners()){
						textDisplayer.onResult(locator, newValue);
					}
				}
			}
		}else{
			HashMap<String, Object> PendingObjectToUid = pendingUpdates.get(type);
			if(PendingObjectToUid == null){
				PendingObjectToUid = new HashMap<String,Object>();
				pendingUpdates.put(type, PendingObjectToUid);
			}
			PendingObjectToUid.put(locator, newValue);
		}
	}
	
	/**
	 * Image displayers receive the value even while UI updates are disabled.
	 */
	protected <T> void deliverToListeners(String locator,T object,int type){
		Iterator<WeakReference<DisplayGroup>> iterator = listeners.iterator();
		while(iterator.hasNext()){
			WeakReference<DisplayGroup> wl = iterator.next();
			DisplayGroup l = wl.get();
			if(l == null){
				iterator.remove();
			}else{
				ImageDisplayer il = l.getImageDisplayer(type);
				if(il != null && il.hasListeners()){
					il.onResult(locator, object);
				}
			}
		}
	}
    
	@Override
	public void onJsonResult(Request r, JSONObject data) {
		try {
			notifyObjectChanged(JsonParseUtils.parseObject(getObjectClass(), data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Falls back to Person.class when config type 1 is not registered.
	 */
	protected Class<? extends Person> getObjectClass(){
		LoadConfig config = getConfig(1);
		return config == null ? Person.class : (Class<? extends Person>) config.objectClass;
	}
}
