package com.garbenor.im;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.framework.core.AppContext;
import com.framework.core.EventBase;
import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.garbenor.im.data.contacts.ImDataManager;
import com.garbenor.im.data.contacts.ImGroupMember;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.ChatConfig;
import com.garbenor.im.xml.DetailParser;
import com.garbenor.im.xml.EventParser;

import java.util.ArrayList;
import java.util.List;

import org.a.a.c.f;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The IM service that IMManager starts on login: keeps one XMPP connection (Smack) to the server
 * named by the application meta-data "im_host", "im_port" (5222) and "im_domain" (the host),
 * logs in with the IMLoginInfo it is started with, sends the messages handed to SEND_MESSAGE,
 * and stores and announces (RECEIVE_MESSAGE) the chat messages and notices it receives.
 * Reconnects when asked to, and reports a conflict or a wrong password.
 */
public class IMSystem extends Service implements ChatManagerListener, MessageListener, ConnectionListener {

	public static final String SERVER_SUBDOMAIN = "broadcast";
	public static final String ALT_SUBDOMAIN = "qz";
	/** Raised with true or false when the connection comes up or goes down. */
	public static final int CONNECTION_CHANGED = EventCodes.nextEventCode();

	public interface OnConnectionChangedListener {
		public void onConnectionChanged(boolean connect);
	}

	/** Messages from senders that contain these (group and broadcast services) are not single chats. */
	protected String ignoredSenderId = SERVER_SUBDOMAIN;
	protected String secondIgnoredSenderId = ALT_SUBDOMAIN;

	protected EventManager eventManager = EventManager.getInstance();

	private static IMSystem running;

	private final List<OnConnectionChangedListener> connectionListeners = new ArrayList<OnConnectionChangedListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private XMPPConnection connection;
	private IMLoginInfo loginInfo;
	private boolean reconnect;
	private String domain;

	private final Runnable retryLogin = new Runnable() {
		@Override
		public void run() {
			connectAsync();
		}
	};

	private static final EventBase.EventRunnable sendRunner = new EventBase.EventRunnable() {
		@Override
		public void run(Request request) throws Exception {
			ChatMessage cm = request.findParam(ChatMessage.class);
			IMSystem system = running;
			boolean ok = system != null && system.send(cm);
			cm.setSended();
			cm.setSendSuccess(ok);
			cm.setUploadSuccess(true);
			cm.updateDB();
		}
	};

	private static final EventBase.EventRunnable loginStateRunner = new EventBase.EventRunnable() {
		@Override
		public void run(Request request) throws Exception {
			LoginState state = request.findParam(LoginState.class);
			IMSystem system = running;
			state.enabled = system != null && system.isLoggedIn();
			state.ready = state.enabled;
		}
	};

	/** A message whose files are uploaded is sent. */
	private final EventBase.EventRunEndListener uploadedListener = new EventBase.EventRunEndListener() {
		@Override
		public void onEventRunEnd(Request request) {
			eventManager.sendEvent(EventCodes.SEND_MESSAGE, request.findParam(ChatMessage.class));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		running = this;
		initialize();
	}

	/** Registers the extension parsers and the event runners this service answers. */
	protected void initialize() {
		ProviderManager.getInstance().addExtensionProvider("event", "jabber:client", new EventParser());
		ProviderManager.getInstance().addExtensionProvider("detail", "jabber:client", new DetailParser());
		eventManager.registerEventRunner(EventCodes.SEND_MESSAGE, sendRunner);
		eventManager.registerEventRunner(EventCodes.IM_QUERY_LOGIN_STATE, loginStateRunner);
		eventManager.addEventListener(EventCodes.UPLOAD_CHAT_FILE_SUCCESS, uploadedListener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getBooleanExtra("login", false)) {
			loginInfo = (IMLoginInfo) intent.getSerializableExtra("imlogininfo");
			reconnect = intent.getBooleanExtra("reconnect", false);
			connectAsync();
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(retryLogin);
		eventManager.removeEventListener(EventCodes.UPLOAD_CHAT_FILE_SUCCESS, uploadedListener);
		if (running == this) {
			running = null;
		}
		final XMPPConnection c = connection;
		connection = null;
		if (c != null) {
			// a stopped service's closing connection (kicked by the next login, say) is no longer this app's
			c.removeConnectionListener(this);
			new Thread() {
				@Override
				public void run() {
					c.disconnect();
				}
			}.start();
		}
		super.onDestroy();
	}

	public void addConnectionChangedListener(OnConnectionChangedListener l) {
		connectionListeners.add(l);
	}

	public boolean isLoggedIn() {
		XMPPConnection c = connection;
		return c != null && c.isConnected() && c.isAuthenticated();
	}

	private String getSetting(Bundle meta, String key, String def) {
		Object v = meta == null ? null : meta.get(key);
		return v == null ? def : v.toString();
	}

	private void connectAsync() {
		final IMLoginInfo info = loginInfo;
		if (info == null) {
			return;
		}
		new Thread("im-login") {
			@Override
			public void run() {
				login(info);
			}
		}.start();
	}

	private synchronized void login(IMLoginInfo info) {
		if (isLoggedIn()) {
			return;
		}
		Bundle meta = null;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			meta = ai.metaData;
		} catch (PackageManager.NameNotFoundException e) {
		}
		String host = getSetting(meta, "im_host", "localhost");
		int port = Integer.parseInt(getSetting(meta, "im_port", "5222"));
		domain = getSetting(meta, "im_domain", host);

		ConnectionConfiguration config = new ConnectionConfiguration(host, port, domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(reconnect);
		XMPPConnection c = new XMPPConnection(config);
		try {
			c.connect();
		} catch (XMPPException e) {
			onLoginFailed(e, false);
			return;
		}
		// offline messages arrive as soon as the login's presence goes out
		c.getChatManager().addChatListener(this);
		try {
			c.login(info.getUser(), info.getPassword(), "android");
		} catch (Exception e) {
			c.disconnect();
			onLoginFailed(e, true);
			return;
		}
		connection = c;
		c.addConnectionListener(this);
		List<ImGroupMember> friends = new ArrayList<ImGroupMember>();
		for (RosterEntry entry : c.getRoster().getEntries()) {
			friends.add(new ImGroupMember(parseUserId(entry.getUser()), entry.getName()));
		}
		ImDataManager.getInstance().setFriends(friends);
		notifyConnection(true);
	}

	private void onLoginFailed(Exception e, boolean connected) {
		AppContext.getLogger().info("IM login failed: " + e.getMessage());
		String msg = String.valueOf(e.getMessage()).toLowerCase();
		if (connected && (msg.contains("auth") || msg.contains("not-authorized"))) {
			eventManager.sendEvent(EventCodes.IM_PWD_ERROR);
		} else if (reconnect) {
			handler.postDelayed(retryLogin, 10000);
		} else {
			eventManager.sendEvent(EventCodes.IM_LOGIN_ERROR);
		}
		notifyConnection(false);
	}

	private void notifyConnection(final boolean connected) {
		eventManager.sendEvent(CONNECTION_CHANGED, connected);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (OnConnectionChangedListener l : connectionListeners) {
					l.onConnectionChanged(connected);
				}
			}
		});
	}

	// sending

	/** Sends one message over the connection; false when not logged in. */
	protected boolean send(ChatMessage cm) {
		XMPPConnection c = connection;
		if (c == null || !c.isAuthenticated()) {
			return false;
		}
		String to = cm.isFromGroup() ? IMManager.appendServerDomain(cm.getGroupId(), domain)
				: IMManager.appendDomain(cm.getUserId(), domain);
		Message msg = new Message(to, Message.Type.chat);
		msg.setPacketID(cm.getId());
		IMManager manager = IMManager.getInstance();
		String typeName = manager.messageTexts.get(cm.getType());
		if (typeName != null) {
			msg.setProperty("type", typeName);
		}
		String nick = DisplayManager.getInstance().getNameOf(IMManager.getCurrentUser());
		if (nick != null) {
			msg.setProperty("nick", nick);
		}
		if (cm.isFromGroup() && cm.getGroupName() != null) {
			msg.setProperty("name", cm.getGroupName());
		}
		msg.setProperty("time", cm.getSendTime());
		if (cm.getThumbUrl() != null) { // a photo's or a video's thumbnail, which the receiver fetches first
			msg.setProperty("thumburl", cm.getThumbUrl());
		}
		MessageHandler mh = manager.messageHandlers.get(cm.getType());
		if (mh != null) {
			mh.onBuildPacket(msg, cm);
		}
		if (msg.getBody() == null) { // a handler's body (a voice note's address) stands; a second body would be another language's
			msg.setBody(cm.getContent() == null ? "" : cm.getContent());
		}
		c.sendPacket(msg);
		return true;
	}

	// receiving

	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		chat.addMessageListener(this);
	}

	@Override
	public void processMessage(Chat chat, Message message) {
		if (message.getType() != Message.Type.error) {
			onProcessMessage(chat, message);
		}
	}

	/** A message with an "event" extension is a notice, one with a body a chat message. */
	protected void onProcessMessage(Chat packet, Message info) {
		PacketExtension ext = info.getExtension("event", "jabber:client");
		if (ext instanceof f) {
			onProcessNotice(packet, info, (f) ext);
		} else if (info.getBody() != null) {
			onProcessEvent(packet, info, info.getBody());
		}
	}

	/** Turns a chat message into a ChatMessage of the type its "type" property names. */
	protected void onProcessEvent(Chat packet, Message info, String event) {
		String typeName = (String) info.getProperty("type");
		Integer type = typeName == null ? Integer.valueOf(1) : IMManager.getInstance().messageTexts.getKey(typeName);
		String id = info.getPacketID();
		ChatMessage cm = createMessage(TextUtils.isEmpty(id) ? ChatMessage.buildMessageId() : id, type == null ? -1 : type);
		cm.setFromType(1);
		cm.setUserId(parseUserId(packet.getParticipant()));
		cm.setUserName((String) info.getProperty("nick"));
		cm.setContent(event);
		cm.setSendTime(getSendTime(info));
		cm.setThumbUrl((String) info.getProperty("thumburl"));
		MessageHandler mh = IMManager.getInstance().messageHandlers.get(cm.getType());
		if (mh != null) {
			mh.onParsePacket(cm, info);
		}
		dispatchReceivedMessage(cm);
	}

	/** Notices are read by subclasses that know their kinds. */
	protected void onProcessNotice(Chat packet, Message info, f notice) {
	}

	protected ChatMessage createMessage(String id, int type) {
		return ChatConfig.messageCreator.create(id, type);
	}

	protected String parseUserId(String jid) {
		return StringUtils.parseName(jid);
	}

	/** The sender's "time" property, else now. */
	protected long getSendTime(Message info) {
		Object time = info.getProperty("time");
		return time instanceof Long ? (Long) time : AppContext.getCurrentTime();
	}

	/** Stores a received message, updates its recent chat and announces it, unless a MessageFilter refuses it. */
	protected void dispatchReceivedMessage(final ChatMessage cm) {
		for (MessageFilter filter : AppContext.getPlugins(MessageFilter.class)) {
			if (!filter.accept(cm)) {
				return;
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				onHandleMessage(cm);
			}
		});
	}

	protected void onHandleMessage(ChatMessage cm) {
		eventManager.sendEventSync(EventCodes.MESSAGE_SAVE, cm);
		RecentChatManager.getInstance().onMessage(cm);
		eventManager.sendEvent(EventCodes.RECEIVE_MESSAGE, cm);
	}

	// connection

	@Override
	public void connectionClosed() {
		notifyConnection(false);
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		notifyConnection(false);
		// Smack 3.2.1 keeps the last child of stream:error as its code, so a conflict that the
		// server explains with a text element arrives as "text".
		StreamError error = e instanceof XMPPException ? ((XMPPException) e).getStreamError() : null;
		if (error != null && ("conflict".equals(error.getCode()) || "text".equals(error.getCode()))) {
			eventManager.sendEvent(EventCodes.IM_CONFLICT);
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void reconnectionSuccessful() {
		notifyConnection(true);
	}

	@Override
	public void reconnectionFailed(Exception e) {
	}
}
