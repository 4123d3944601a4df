/*
 * Central IM session state kept in a lazily made singleton: current user, login flag,
 * forced-logout flag, the service class to start, and per-type message texts and handlers. Login
 * saves or loads credentials from the "im" shared preferences, switches the user (resetting the IM
 * database and notifying plugins), then starts the service with the login info as an intent extra.
 * Logout reverses this, and conflict, password and login-error events drive logout plus a fallback
 * to the login screen. Static helpers send and forward messages through events and the uploader,
 * and format ids and names. init must run before anything that uses appContext.
 */
package com.garbenor.im;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.garbenor.common.sound.SoundEffects;
import com.framework.core.AppContext;
import com.framework.core.EventCodes;
import com.framework.core.EventBase;
import com.framework.core.EventManager;
import com.framework.core.Person;
import com.framework.core.Request;
import com.garbenor.core.callback.OnLogoutListener;
import com.garbenor.core.plugin.UserChangedListener;
import com.garbenor.im.db.ImDatabaseManager;
import com.garbenor.im.transfer.FileUploader;
import com.garbenor.im.ui.ChatConfig;
import com.garbenor.im.ui.ImNavigator;
import com.garbenor.im.ui.simpleimpl.ConflictActivity;
import com.garbenor.im.ui.simpleimpl.LoginPwdErrorActivity;
import com.garbenor.utils.CommonUtils;
import com.garbenor.utils.FileHelper;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;

public class IMManager implements EventBase.EventRunEndListener{
	
	private static IMManager instance;
	
	/**
	 * The first call runs the constructor, so the default plugin, service class, navigator screens
	 * and the three event listeners are set up once, on first use.
	 */
	public static IMManager getInstance(){
		if(instance == null){
			instance = new IMManager();
		}
		return instance;
	}
	
	protected Context appContext;
	protected Class serviceClass;
	protected String currentUser;
	protected boolean loggedIn;
	protected boolean contextInitialized;
	protected boolean forceLogout;
	
	protected EventManager eventManager = EventManager.getInstance();
	/**
	 * A bidirectional map keeps texts unique as well as types: putting a text already held by
	 * another type drops that type's entry.
	 */
	protected org.apache.commons.collections4.BidiMap<Integer, String> messageTexts = new DualHashBidiMap<Integer, String>();
	protected SparseArray<MessageHandler> messageHandlers = new SparseArray<MessageHandler>();
	
	protected IMManager(){
		AppContext.addPlugin(DefaultIMPlugin.getInstance());
		setServiceClass(IMSystem.class);
		ChatConfig.init(1);
		
		ImNavigator.registerActivity(ImNavigator.CONFLICT, ConflictActivity.class);
		ImNavigator.registerActivity(ImNavigator.PWD_ERROR, LoginPwdErrorActivity.class);
		
		eventManager.addEventListener(EventCodes.IM_CONFLICT, this);
		eventManager.addEventListener(EventCodes.IM_PWD_ERROR, this);
		eventManager.addEventListener(EventCodes.IM_LOGIN_ERROR, this);
	}
	
	public void init(Context context){
		// Only the first context is kept; later calls change nothing. Until then appContext is
		// null, and login, logout and loadSavedCredentials depend on it.
		if(!contextInitialized){
			contextInitialized = true;
			appContext = context.getApplicationContext();
		}
	}
	
	public void setServiceClass(Class class1){
		serviceClass = class1;
	}
	
	public void setMessageText(int type,String text){
		if(!TextUtils.isEmpty(text)){
			messageTexts.put(type, text);
		}
	}
	
	public void setMessageHandler(int type,MessageHandler handler){
		if(handler != null){
			messageHandlers.put(type, handler);
		}
	}
	
	public static boolean hasSavedLogin(){
		return loadSavedCredentials(null);
	}
	
	/**
	 * Returns true only when both a user and a password are stored. The array is filled only when
	 * it has at least two slots, so hasSavedLogin can pass null just to test.
	 */
	public static boolean loadSavedCredentials(String[] userAndPwd){
		final SharedPreferences sp = IMManager.getInstance().getAppContext().
				getSharedPreferences("im", Context.MODE_PRIVATE);
		String user = sp.getString("user", null);
		if(!CommonUtils.isEmpty(user)){
			String pwd = sp.getString("pwd", null);
			if(!CommonUtils.isEmpty(pwd)){
				if(userAndPwd != null && userAndPwd.length > 1){
					userAndPwd[0] = user;
					userAndPwd[1] = pwd;
				}
				return true;
			}
		}
		return false;
	}
	
	public static void loginWithCredentials(String user,String pwd){
		// Empty user or password saves nothing and starts no login. Otherwise the pair is stored
		// first, then login runs with reconnect on and force off.
		if(!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pwd)){
			final SharedPreferences sp = AppContext.getApplication().getSharedPreferences("im", Context.MODE_PRIVATE);
			sp.edit().putString("user", user)
				.putString("pwd", pwd)
				.apply();
			IMLoginInfo loginInfo = AppContext.getApplication().createLoginInfo(user, pwd);
			IMManager.getInstance().login(loginInfo, true, false);
		}
	}
	
	public static boolean isLoginAllowed() {
		LoginState loginState = new LoginState();
		// A new LoginState starts with enabled false. The value read here is whatever it holds
		// once sendEventSync returns.
		getInstance().eventManager.sendEventSync(EventCodes.IM_QUERY_LOGIN_STATE, loginState);
		return loginState.enabled;
	}
	
	public static boolean isLoginDisabled(String user) {
		return false;
	}
	
	public static void forwardMessage(ChatMessage chatMessage,int fromType,String userIdOrGroupId,String name){
		ChatMessage forwardMessage = chatMessage.copy();
		forwardMessage.setFromType(fromType);
		// fromType 1 addresses a single user; any other value is treated as a group id and name.
		if(fromType == 1){
			forwardMessage.setUserId(userIdOrGroupId);
			forwardMessage.setUserName(name);
		}else{
			forwardMessage.setGroupId(userIdOrGroupId);
			forwardMessage.setGroupName(name);
		}
		// Files are copied only when the source message has a user id.
		if(!TextUtils.isEmpty(chatMessage.getUserId())){
			FileHelper.copyFile(forwardMessage.getFilePath(), chatMessage.getFilePath());
			FileHelper.copyFile(forwardMessage.getThumbFilePath(), chatMessage.getThumbFilePath());
		}
		// Marking the copy as uploaded lets sendMessage send it straight away if it already has a
		// URL, instead of uploading again.
		forwardMessage.setUploadSuccess(true);
		sendMessage(forwardMessage);
	}
	
	public static void createAndSendMessage(String path,int fromType,String userIdOrGroupId,String name){
		// Every message built here has type 3.
		ChatMessage chatmessage = ChatConfig.messageCreator.create(ChatMessage.buildMessageId(), 3);
		chatmessage.setFromType(fromType);
		if(fromType == 1){
			chatmessage.setUserId(userIdOrGroupId);
			chatmessage.setUserName(name);
		}else{
			chatmessage.setGroupId(userIdOrGroupId);
			chatmessage.setGroupName(name);
		}
		FileHelper.copyFile(chatmessage.getFilePath(), path);
		sendMessage(chatmessage);
	}
	
	private static void sendMessage(ChatMessage chatMessage){
		chatMessage.setSendTime(AppContext.getCurrentTime());
		chatMessage.setFromSelf(true);
		// The save is sent synchronously, so the message is stored before the added and send
		// events go out.
		EventManager.getInstance().sendEventSync(EventCodes.MESSAGE_SAVE, chatMessage);
		EventManager.getInstance().sendEvent(EventCodes.NOTIFY_MESSAGE_ADDED, chatMessage);
		FileUploader uploader = FileUploader.getInstance(chatMessage.getType());
		if(uploader != null){
			// A type with an uploader is sent directly only when already uploaded and holding a
			// URL; otherwise the uploader takes it. Types with no uploader are always sent
			// directly.
			if(chatMessage.isUploadSuccess() && !TextUtils.isEmpty(chatMessage.getUrl())){
				EventManager.getInstance().sendEvent(EventCodes.SEND_MESSAGE, chatMessage);
			}else{
				uploader.upload(chatMessage);
			}
		}else{
			EventManager.getInstance().sendEvent(EventCodes.SEND_MESSAGE, chatMessage);
		}
	}
	
	public static int convertMessageType(int messageType){
		int type;
		// Codes 1, 2 and 3 keep their value, 4 becomes 5, and any other code becomes 0; for
		// example 4 gives 5 and 7 gives 0.
		switch (messageType) {
		case 1:
			type = 1;
			break;
		case 2:
			type = 2;
			break;
		case 3:
			type = 3;
			break;
		case 4:
			type = 5;
			break;
		default:
			type = 0;
			break;
		}
		return type;
	}
	
	public static String appendDomain(String user,String domain){
		final String domain_all = "@" + domain;
		if(user == null || !user.endsWith(domain_all)){
			return user + domain_all;
		}
		return user;
	}
	
	public static String appendConferenceDomain(String user,String domain){
		final String domain_all = "@conference." + domain;
		if(user == null || !user.endsWith(domain_all)){
			return user + domain_all;
		}
		return user;
	}
	
	public static String appendServerDomain(String user,String domain){
		final String domain_all = "@" + IMSystem.SERVER_SUBDOMAIN + "." + domain;
		if(user == null || !user.endsWith(domain_all)){
			return user + domain_all;
		}
		return user;
	}

	public static String appendAltDomain(String user,String domain){
		final String domain_all = "@" + IMSystem.ALT_SUBDOMAIN + "." + domain;
		if(user == null || !user.endsWith(domain_all)){
			return user + domain_all;
		}
		return user;
	}
	
	public static void notifyIfUntracked(String sessionId){
		// Both conditions must hold: notifications switched on and no tracked record for the
		// session.
		if(NotifySettings.getInstance().isNotifyEnabled() && ConversationTracker.getInstance().isUntracked(sessionId)){
			notifyNewMessage();
		}
	}
	
	public static boolean isFromOtherSide(String currentIds,ChatMessage chatMessage){
		// currentIds must be non-null, as equals is called on it.
		return currentIds.equals(chatMessage.getOtherSideId());
	}
	
	public static void notifyNewMessage(){
		if(NotifySettings.getInstance().isSoundEnabled()){
			SoundEffects.playSound();
		}
		if(NotifySettings.getInstance().isVibrateEnabled()){
			SoundEffects.vibrate();
		}
	}
	
	/**
	 * Null or empty input gives "". The cut is at the last "@", so "bob@host" gives "bob" and
	 * "a@b@c" gives "a@b"; input with no "@" is returned as is.
	 */
	public static String stripDomain(String jid) {
		if (TextUtils.isEmpty(jid)) {
			return "";
		}
		int pos = jid.lastIndexOf("@");
		if (pos != -1) {
			return jid.substring(0, pos);
		}
		return jid;
	}
	
	/**
	 * Joins at most the first three names in iteration order with commas: members A, B, C, D give
	 * "A,B,C", and an empty collection gives "".
	 */
	public static <T extends Person> String joinNames(Collection<T> roomMemebers){
		int count = 0;
		StringBuffer sb = new StringBuffer();
		for(T mm : roomMemebers){
			if(count == 0){
				sb.append(mm.getName());
			}else{
				sb.append(",").append(mm.getName());
			}
			if(++count == 3){
				break;
			}
		}
		return sb.toString();
	}
	
	public static LoginState createLoginState(){
		LoginState loginState = new LoginState();
		getInstance().eventManager.sendEventSync(EventCodes.IM_QUERY_LOGIN_STATE, loginState);
		// forceLogout is true only after a conflict event and is cleared by the next login, so
		// fromLogout tells a conflict logout from others.
		loginState.fromLogout = getInstance().forceLogout;
		return loginState;
	}
	
	public static String getCurrentUser(){
		return getInstance().getUser();
	}
	
	public static boolean isCurrentUser(String user){
		if(user == null){
			return false;
		}
		return user.equals(getCurrentUser());
	}
	
	public Context getAppContext(){
		return appContext;
	}
	
	public String getUser(){
		return currentUser;
	}
	
	public boolean hasUser(){
		return !TextUtils.isEmpty(currentUser);
	}
	
	public boolean isLoggedIn(){
		return loggedIn;
	}
	
	public void autoLogin(){
		// Does nothing while already logged in; a saved login is replayed with reconnect and force
		// both on.
		if(!loggedIn){
			String[] up = new String[2];
			if(loadSavedCredentials(up)){
				IMLoginInfo loginInfo = AppContext.getApplication().createLoginInfo(up[0], up[1]);
				login(loginInfo,true,true);
			}
		}
	}
	
	public void login(IMLoginInfo logininfo,boolean enableReconnect,boolean force){
		String user = logininfo.getUser();
		// A null user is ignored. Otherwise loggedIn is set and the user switched before the
		// service is started, so listeners see the new user first.
		if(user != null){
			loggedIn = true;
			onUserChanged(user, force);
			forceLogout = false;
			Intent intent = new Intent(appContext, serviceClass);
			intent.putExtra("imlogininfo", logininfo);
			intent.putExtra("reconnect", enableReconnect);
			intent.putExtra("login", true);
			appContext.startService(intent);
		}
	}
	
	public synchronized void onUserChanged(String newUser,boolean force){
		// newUser must be non-null. The same user changes nothing; a new user gets the database
		// reset before any UserChangedListener is told.
		if(!newUser.equals(currentUser)){
			currentUser = newUser;
			ImDatabaseManager.getInstance().resetDatabase(newUser);
			for(UserChangedListener lis : AppContext.getPlugins(UserChangedListener.class)){
				lis.onUserChanged(newUser, force);
			}
		}
	}
	
	void resetLoggedIn(){
		loggedIn = false;
	}
	
	/**
	 * Only the password is removed, so the user name stays saved and hasSavedLogin returns false
	 * afterwards. hadUser must be read before currentUser is cleared, or the OnLogoutListener
	 * plugins would never run.
	 */
	public void logout(){
		final SharedPreferences sp = appContext.getSharedPreferences("im", Context.MODE_PRIVATE);
		sp.edit().remove("pwd").apply();
		stopIMService();
		boolean hadUser = hasUser();
		currentUser = null;
		// The logout event is sent after currentUser is cleared, so its handlers already see no
		// user.
		eventManager.sendEventSync(EventCodes.IM_LOGOUT);
		if(hadUser){
			for(OnLogoutListener lis : AppContext.getPlugins(OnLogoutListener.class)){
				lis.onLogout(null);
			}
		}
	}
	
	public void stopIMService(){
		Intent intent = new Intent(appContext,serviceClass);
		appContext.stopService(intent);
		// Only the service and the login flag are reset; currentUser and the saved credentials
		// remain.
		loggedIn = false;
	}

	@Override
	public void onEventRunEnd(Request request) {
		// Each of the three codes logs out and then tries its own screen; when the navigator
		// reports it did not launch, the login screen is requested instead. Only a conflict sets
		// forceLogout, and it does so before logout.
		int code = request.getNumericCode();
		if(code == EventCodes.IM_CONFLICT){
			forceLogout = true;
			logout();
			if(!ImNavigator.launchConflict(appContext)){
				eventManager.sendEventSync(EventCodes.LAUNCH_LOGIN);
			}
		}else if(code == EventCodes.IM_PWD_ERROR){
			logout();
			if(!ImNavigator.launchPwdError(appContext)){
				eventManager.sendEventSync(EventCodes.LAUNCH_LOGIN);
			}
		}else if(code == EventCodes.IM_LOGIN_ERROR){
			logout();
			if(!ImNavigator.launchLoginError(appContext)){
				eventManager.sendEventSync(EventCodes.LAUNCH_LOGIN);
			}
		}
	}
	
    public static boolean isAppInBackground(final Context context) {
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	try{
    		// Only the top task is inspected: the app is in the background when that task's base
    		// activity belongs to another package, and an empty list counts as foreground. Any
    		// exception falls back to CommonUtils.isBackground.
    		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).baseActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
            return false;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        return CommonUtils.isBackground(context);
    }
}
