/*
 * Runs a one-to-one chat screen: a pull-down message list backed by a MessageAdapter, plus an edit
 * view that produces text, voice, picture and video messages. Each outgoing message first goes
 * through addMessageToList, which stamps sender and time and inserts a time separator when one is
 * due. It then goes through notifyMessageAdded, which saves it, broadcasts it, and uploads or
 * sends it. Incoming messages and transfer or playback changes arrive as events in onEventRunEnd
 * and are merged into adapter items, which refreshMessage then redraws. initViews runs inside
 * setContentView, so listView and adapter stay null until a subclass sets its layout, and
 * chatUserId must be set before then.
 */
package com.garbenor.im.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.BasePlugin;
import com.framework.core.EventCodes;
import com.framework.core.ActivityPlugin;
import com.framework.core.NamedItem;
import com.framework.core.Request;
import com.garbenor.common.picker.BasePicker;
import com.garbenor.common.picker.PickerCallback;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.IMManager;
import com.garbenor.im.transfer.FileDownloader;
import com.garbenor.im.transfer.FileUploader;
import com.garbenor.im.transfer.VoicePlayer;
import com.garbenor.im.ui.messageviewprovider.NonRecognitionViewProvider;
import com.garbenor.im.ui.simpleimpl.ChoosePictureActivity;
import com.garbenor.im.ui.simpleimpl.IMLookPhotosActivity;
import com.garbenor.library.R;
import com.garbenor.parse.AudioParser;
import com.garbenor.utils.CommonUtils;
import com.garbenor.utils.FileHelper;
import com.garbenor.view.PulldownableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is its own listener for list scrolling, pull-down, item clicks and long clicks, for
 * edit-view input and for taps on message views; subclasses supply the layout, chatUserId and
 * history loading.
 */
public class ChatActivity extends BaseActivity implements OnScrollListener,OnItemClickListener,
						OnItemLongClickListener,XChatEditView.OnEditListener,ChatItemProvider.MessageClickListener,
						PulldownableListView.OnPullDownListener{
	
	/**
	 * Plugins are asked in order by dispatchSendHandler; the first one that returns false stops
	 * the type handler for that message and the remaining interceptors.
	 */
	public interface MessageInterceptor extends BasePlugin{
		public boolean intercept(ChatMessage chatMessage);
	}
	
	/**
	 * Registered per message type; handleContentClick dispatches the click when load returns true
	 * and queues a download when it returns false.
	 */
	public interface MediaLoader{
		public boolean load(ChatMessage chatMessage);
	}
	
	/**
	 * One handler per message type, run by dispatchSendHandler after every interceptor has let the
	 * message through; a later setSendHandler for the same type replaces the earlier one.
	 */
	public interface MessageClickHandler{
		public void handle(ChatMessage chatMessage,ChatActivity chatActivity);
	}
	
	/**
	 * Called in initAdapterItems after the registry's providers are added, so initializers can see
	 * or extend them.
	 */
	public interface AdapterInitializer extends BasePlugin{
		public void initAdapter(MessageAdapter messageAdapter);
	}
	
	/**
	 * Filters are chained in onSendText: each one receives the previous filter's output, and the
	 * last result becomes the message content.
	 */
	public interface TextFilter extends BasePlugin{
		public CharSequence filter(CharSequence text);
	}
	
	/**
	 * Called from setContentView after initViews, so listView, adapter and editView are already
	 * assigned when a listener runs.
	 */
	public interface ActivityInitListener extends BasePlugin{
		public void onActivityInit(ChatActivity chatActivity);
	}
	
	/**
	 * Several event branches compare against it with equals, so it must be non-null before those
	 * events arrive; when it is empty during initViews, RECEIVE_MESSAGE is not subscribed at all.
	 */
	protected String chatUserId;
	/**
	 * Read by onMessageArrived: an unread incoming message is marked read only while the screen is
	 * resumed.
	 */
	protected boolean resumed;
	protected XChatListView listView;
	protected MessageAdapter adapter;
	protected XChatEditView editView;
	/**
	 * Decreased by the number of history messages each load returns; loading runs only while it is
	 * zero or more. For example, 15 with 20 loaded gives -5, which also disables the pull-down.
	 */
	protected int historyOffset;
	/**
	 * When false, createTimeMessageIfNeeded never produces a separator, so no list path inserts
	 * one.
	 */
	protected boolean showTimeSeparators = true;
	
	/**
	 * Keyed by message type, unlike pickerCallbacks, which is keyed by request code.
	 */
	private SparseArray<MessageClickHandler> sendHandlers = new SparseArray<MessageClickHandler>();
	private SparseArray<MediaLoader> mediaLoaders = new SparseArray<MediaLoader>();
	private SparseArray<PickerCallback> pickerCallbacks = new SparseArray<PickerCallback>();
	
	/**
	 * Stays null unless some extension needs an activity result; onActivityResult checks for null
	 * before looking up a code.
	 */
	private SparseArray<ChatExtension> extensionsByRequestCode;
	/**
	 * Extension request codes are handed out upward from here in initEditViewItems, e.g. 50000 for
	 * the first such extension and 50001 for the next.
	 */
	private int requestCodeCounter = 50000;
	/**
	 * Request code for the preview activity started by onImagePicked; pictureRequestCode below is
	 * used for the custom picture chooser.
	 */
	private int fileRequestCode = generateRequestCode();
	private int pictureRequestCode = generateRequestCode();

	/**
	 * Reset after a successful recording and when onStartRecord refuses to start.
	 */
	private VoiceRecordHelper voiceHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		enableDefaultBack = false;
		super.onCreate(savedInstanceState);
		userLocalImage = false;
	    voiceHelper = new VoiceRecordHelper(this);
	}

	@Override
	protected void onDestroy() {
		// The adapter is detached from the list before it is cleared and released, and then the
		// progress listeners added in initViews are removed.
		super.onDestroy();
		listView.setAdapter(null);
		adapter.clear();
		adapter.release();
		
		eventManager.removeProgressListener(EventCodes.UPLOAD_CHAT_FILE, this);
		eventManager.removeProgressListener(EventCodes.UPLOAD_CHAT_THUMB, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void setContentView(int layoutResID) {
		// The order matters: plugins see the content first, then initViews builds the list and
		// adapter, then init listeners run, and only then can the list be registered for the
		// context menu.
		super.setContentView(layoutResID);
		
		for(ActivityPlugin plugin:AppContext.getPlugins(ActivityPlugin.class)){
			plugin.onContentViewSet(this);
		}
		ViewDecorator.decorate(getWindow().getDecorView());
		initViews();
		
		for(ActivityInitListener listener:getPlugins(ActivityInitListener.class)){
			listener.onActivityInit(this);
		}
		
		// Must follow initViews, because listView is only assigned there.
		registerForContextMenu(listView);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onPrepare(BaseActivity.PrepareResult preparedResult) {
		super.onPrepare(preparedResult);
		// Marks the prepare step as handled by this screen.
		preparedResult.consumed = true;
	}
	
	protected void initViews(){
		editView = (XChatEditView) findViewById(R.id.chatEditView);
		// Extensions and the edit listener are wired only when the layout has an edit view and the
		// subclass enables it; sendPicture and sendVideo check editView for null before resetting
		// input.
		if(editView != null && isEditViewEnabled()){
			initEditViewItems();
			editView.setOnEditListener(this);
		}
		
		listView = (XChatListView) findViewById(R.id.lv);
		// The adapter reports message view clicks back to this activity through the
		// MessageClickListener methods.
		adapter = new MessageAdapter(this).setOnMessageClickListener(this);
		initAdapterItems();
		adapter.setDefaultViewProvider(new NonRecognitionViewProvider(this));
		
		// Starts in always-scroll mode so new items keep the list at the bottom;
		// onScrollStateChanged switches modes later.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listView.setEditView(editView);
		listView.setOnScrollListener(this);
		listView.setOnPullDownListener(this);
		listView.setOnItemClickListener(this);
		// The list is given the binder rather than the adapter itself, and the adapter keeps a
		// reference to the same binder.
		MessageListBinder listBinder = new MessageListBinder(adapter, listView);
		adapter.setListBinder(listBinder);
		listView.setAdapter(listBinder);
		
		// Incoming messages are only subscribed when there is a chat partner to match them
		// against.
		if(!TextUtils.isEmpty(chatUserId)){
			addEventListener(EventCodes.RECEIVE_MESSAGE);
		}
		addEventListener(EventCodes.DELETE_CHAT_RECORD);
		addEventListener(EventCodes.LOAD_CHAT_RECORD);
		addEventListener(EventCodes.UPLOAD_CHAT_THUMB);
		addEventListener(EventCodes.UPLOAD_CHAT_FILE);
		addEventListener(EventCodes.PLAY_VOICE_STARTED);
		addEventListener(EventCodes.DOWNLOAD_CHAT_FILE);
		addEventListener(EventCodes.DOWNLOAD_CHAT_THUMB);
		addEventListener(EventCodes.DOWNLOAD_CHAT_VOICE);
		addEventListener(EventCodes.PLAY_VOICE_STOPPED);
		addEventListener(EventCodes.SEND_MESSAGE);
		
		// Upload progress ticks reach onProgress, which redraws the affected message.
		eventManager.addProgressListener(EventCodes.UPLOAD_CHAT_THUMB, this);
		eventManager.addProgressListener(EventCodes.UPLOAD_CHAT_FILE, this);
	}
	
	/** Whether the screen's edit view is set up for input. */
	public boolean isEditViewEnabled(){
		return true;
	}
	
	protected void initEditViewItems(){
		// Default extensions come first in their configured order, and plugin extensions follow,
		// sorted by ascending sort index; for example, indexes 3 and 1 give the order 1, 3.
		ArrayList<ChatExtension> chatExtensions = new ArrayList<ChatExtension>(ChatConfig.defaultExtensions);
		
		List<ChatExtension> temp = new ArrayList<ChatExtension>();
		for(MessageProviderFactory factory : AppContext.getPlugins(MessageProviderFactory.class)){
			ChatExtension chatExtension = factory.createExtension(this);
			if(chatExtension != null){
				temp.add(chatExtension);
			}
		}
		Collections.sort(temp, new Comparator<ChatExtension>() {

			@Override
			public int compare(ChatExtension lhs, ChatExtension rhs) {
				return lhs.getSortIndex() - rhs.getSortIndex();
			}
		});
		
		chatExtensions.addAll(temp);
		// Each extension that needs an activity result gets the next counter value, and that value
		// is recorded so onActivityResult can route the result back to it.
		for(ChatExtension ext : chatExtensions){
			if(ext.needActivityResult()){
				if(extensionsByRequestCode == null){
					extensionsByRequestCode = new SparseArray<ChatExtension>();
				}
				int requestCode = requestCodeCounter++;
				ext.setRequestCode(requestCode);
				extensionsByRequestCode.put(requestCode, ext);
			}
		}
		editView.setExtensions(chatExtensions);
	}
	
	protected void initAdapterItems(){
		// The registry, and the list it creates, may both be null; in that case only
		// AdapterInitializer plugins add providers.
		ChatItemRegistry registry = ChatItemProvider.getRegistry();
		if(registry != null){
			List<ChatItemProvider> chatItemProviders = registry.createProviders(this);
			if(chatItemProviders != null){
				for(ChatItemProvider provider : chatItemProviders){
					adapter.addViewProvider(provider);
				}
			}
		}
		for(AdapterInitializer adapterInitializer : getPlugins(AdapterInitializer.class)){
			adapterInitializer.initAdapter(adapter);
		}
	}
	
	public void setSendHandler(int type,MessageClickHandler messageClickHandler) {
		sendHandlers.put(type, messageClickHandler);
	}
	
	public void setMediaLoader(int type,MediaLoader mediaLoader){
		mediaLoaders.put(type, mediaLoader);
	}
	
	/** Binds the callback that the picker plugin with this request code hands its result to. */
	public void setMediaLoader(int requestCode,PickerCallback callback){
		// Stored in pickerCallbacks, separate from the mediaLoaders map used by the other
		// setMediaLoader overload.
		pickerCallbacks.put(requestCode, callback);
	}
	
	/** Starts the picker plugin registered under requestCode with its bound callback. */
	@SuppressWarnings("unchecked")
	public void launchPicker(int requestCode){
		// The first picker that claims the code is started; if none claims it, nothing happens,
		// and if no callback was bound the picker receives null.
		for(BasePicker picker : getPlugins(BasePicker.class)){
			if(picker.isRequestCode(requestCode)){
				picker.start(this, pickerCallbacks.get(requestCode));
				return;
			}
		}
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both volume keys change the music stream volume with sound and on-screen feedback and
		// consume the key, so the base class never sees them.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){  
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);  
		    return true;  
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){  
        	AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);  
            return true;  
        }
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the number of items added, including separators, so onStartRun can keep the
	 * previously first item in place; for example, 3 messages needing 1 separator return 4.
	 */
	protected int loadHistory(){
		int addCount = 0;
		if(historyOffset >= 0){
			List<ChatMessage> historys = getHistoryMessages(historyOffset);
			// A null result is treated as empty, which leaves historyOffset unchanged.
			if(historys == null){
				historys = Collections.emptyList();
			}
			List<ChatMessage> messages = addTimeMessages(historys);
			adapter.insertAll(0, messages);
			consumeHistoryOffset(historys.size());
			addCount =  messages.size();
		}else{
			listView.setCanRun(false);
		}
		return addCount;
	}
	
	/**
	 * This default returns null, so the base screen loads no history.
	 */
	protected List<ChatMessage> getHistoryMessages(int historyOffset){
		return null;
	}
	
	/**
	 * The first message is compared against no previous item (time 0), so it gets a separator
	 * whenever its send time is at least 120000; each later message is compared with the one
	 * before it.
	 */
	protected List<ChatMessage> addTimeMessages(Collection<ChatMessage> messages){
		List<ChatMessage> ret = new ArrayList<ChatMessage>();
		ChatMessage last = null;
		ChatMessage msg;
		for(ChatMessage chatMessage : messages){
			msg = createTimeMessageIfNeeded(chatMessage, last);
			if(msg != null){
				ret.add(msg);
			}
			ret.add(chatMessage);
			last = chatMessage;
		}
		return ret;
	}
	
	protected void consumeHistoryOffset(int offset){
		// Once the offset drops below zero, the pull-down stops running and loadHistory does
		// nothing more.
		historyOffset-=offset;
		if(historyOffset < 0){
			listView.setCanRun(false);
		}
	}

	@Override
	public void onRecordResult(boolean success) {
		// A failed recording shows a toast; a successful one just resets the helper.
		if(success){
			if(voiceHelper != null){
				voiceHelper.reset();
			}
		}else{
			toastManager.show(R.string.prompt_record_fail);
		}
	}
	@Override
	public boolean onStartRecord() {
		// Recording is refused, and the helper reset, when IMManager does not allow login.
		if(IMManager.isLoginAllowed()){
			return true;
		}
		if(voiceHelper != null){
			voiceHelper.reset();
		}
		return false;
	}
	@Override
	public void onSendText(CharSequence text) {
		for(TextFilter textFilter : getPlugins(TextFilter.class)){
			text = textFilter.filter(text);
		}
		// Each message gets a fresh id from buildMessageId, and addMessageToList stamps it before
		// notifyMessageAdded saves and sends it.
		ChatMessage msg = ChatConfig.messageCreator.create(ChatMessage.buildMessageId(), 1);
		msg.setContent(String.valueOf(text));
		addMessageToList(msg,true);
		notifyMessageAdded(msg);
	}
	
	@Override
	public void onSendVoice(String path) {
		ChatMessage msg = ChatConfig.messageCreator.create(ChatMessage.buildMessageId(), 2);
		// The frame count is read from the recording, which is then copied to the message's own
		// voice path before notifyMessageAdded, so the file is in place before any upload.
		msg.setVoiceFrameCount(AudioParser.getFrameCount(path));
		addMessageToList(msg,true);
		FileHelper.copyFile(msg.getVoiceFilePath(), path);
		
		notifyMessageAdded(msg);
	}
	
	@Override
	public void onExtensionItemClicked(ChatExtension ext) {
		if(ext != null){
			int type = ext.getType();
			if(type == 1){
				if(AppContext.isExternalStorageAvailable()){
                    showPictureChooseDialog(ChatConfig.sendPhotoDirectly, getString(R.string.photo));
                }
			}else if(type == 2){
				if(AppContext.isExternalStorageAvailable()){
					launchPictureChoose(ChatConfig.sendPhotoDirectly);
                }
			}else if(type == 3){
				if(AppContext.isExternalStorageAvailable()){
					launchCamera(ChatConfig.sendPhotoDirectly);
                }
			}else{
				ext.onItemClick(this);
			}
		}
	}
	
	@Override
	public void launchPictureChoose(boolean camera) {
		// The custom chooser reports back under pictureRequestCode with a "pics" list; the camera
		// flag is passed only to the base implementation.
		if(ChatConfig.useCustomPictureChoose){
			ChoosePictureActivity.launchForResult(this, 10, pictureRequestCode);
		}else{
			super.launchPictureChoose(camera);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == fileRequestCode){
				// The temp object was set by onImagePicked before the preview activity started, so
				// an accepted preview sends the originally picked file.
				Object temp = getTempObject();
				if(temp != null && temp instanceof NamedItem){
					NamedItem f = (NamedItem) temp;
					sendPicture(f.getId(), f.getName());
				}
			}else if(requestCode == pictureRequestCode){
				if(data != null){
					// Each NamedItem in the list is sent as its own picture message, in list
					// order.
					List<NamedItem> files = (ArrayList<NamedItem>) data.getSerializableExtra("pics");
					if(files != null){
						for(NamedItem file : files){
							sendPicture(file.getId(), file.getName());
						}
					}
				}
			}else{
				// Any other code is looked up among the extensions' request codes; unknown codes
				// are ignored.
				ChatExtension ext = extensionsByRequestCode == null ? null : extensionsByRequestCode.get(requestCode);
				if(ext != null){
					ext.onActivityResult(this, data);
				}
			}
		}
	}
	
	/**
	 * Clearing the edit view happens only after the message has been added, saved and handed to
	 * sending.
	 */
	public void addOutgoingMessage(ChatMessage chatMessage,boolean clearEdit){
		addMessageToList(chatMessage,true);
		notifyMessageAdded(chatMessage);
		if(clearEdit){
			editView.resetInput(true);
		}
	}
	
	@Override
	protected void onImagePicked(String fileId, String fileName) {
		super.onImagePicked(fileId, fileName);
		// Pictures are sent directly, or through a preview activity when one is configured and
		// enabled; a missing preview class falls back to sending at once.
		if(ChatConfig.sendPhotoDirectly){
			sendPicture(fileId, fileName);
		}else{
			if(ChatConfig.photoPreviewEnabled && ChatConfig.photoPreviewActivityClass != null){
				setTempObject(new NamedItem(fileId, fileName));
				Intent intent = new Intent(this, ChatConfig.photoPreviewActivityClass);
				intent.putExtra("path", fileId);
				startActivityForResult(intent, fileRequestCode);
			}else{
				sendPicture(fileId, fileName);
			}
		}
	}
	
	public void sendPicture(String uri,String displayName){
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode checks that the file is a readable image without loading pixels;
		// BitmapFactory leaves outWidth at -1 when it cannot decode the file, which triggers the
		// toast.
		options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri, options);
        if(options.outWidth < 0){
        	toastManager.show(R.string.toast_cannot_send_photo);
        }else{
		
	        ChatMessage msg = ChatConfig.messageCreator.create(ChatMessage.buildMessageId(), 3);
	        if(!TextUtils.isEmpty(displayName)){
	        	msg.setDisplayName(displayName);
	        }
			addMessageToList(msg,true);
			
			// Unrotated images are compressed into the message's file, with the original copied
			// as-is if compression fails; rotated ones are saved upright instead.
			int degree = CommonUtils.readPictureDegree(uri);
			String dstPath = msg.getFilePath();
			if(degree == 0){
				if(!CommonUtils.compressImage(dstPath, uri, 1024, 512)){
					FileHelper.copyFile(dstPath, uri);
				}
			}else{
				saveRotatedPicture(uri, dstPath);
			}
			// The file is written before notifyMessageAdded so that the save and the upload find
			// it.
			notifyMessageAdded(msg);
			if(editView != null){
				editView.resetInput(true);
			}
        }
	}
	
	// 发送视频
	public ChatMessage sendVideo(String path,long duration){
		ChatMessage msg = ChatConfig.messageCreator.create(ChatMessage.buildMessageId(), 4);
        addMessageToList(msg,true);
        
        msg.setVideoFilePath(path);
        // The cast applies before the division, so a duration in milliseconds becomes whole
        // seconds, e.g. 65400 gives 65.
        msg.setVideoSeconds((int)duration/1000);
        
        // The thumbnail file is written only when a frame could be extracted; otherwise the
        // message has no thumbnail file.
        Bitmap bitmap = CommonUtils.createVideoThumbnail(path);
        if(bitmap != null){
        	FileHelper.saveBitmap(msg.getThumbFilePath(), bitmap);
        }
		
        notifyMessageAdded(msg);
		if(editView != null){
			editView.resetInput(true);
		}
		return msg;
	}
	
	protected void addMessageToList(ChatMessage msg,boolean scrollToBottom){
        // Sender flag and send time are set first, because the separator check below compares this
        // send time with the last item's.
        prepareOutgoingMessage(msg);
		
		if(scrollToBottom){
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
       	// Despite its name, getLastMessage returns the separator to insert, or null.
       	ChatMessage temp = getLastMessage(msg);
        if(temp != null){
        	adapter.addItem(temp);
        }
        adapter.addItem(msg);
	}
	
	/**
	 * Compares createFrom with the adapter's current last item; an empty adapter compares against
	 * time 0.
	 */
	protected ChatMessage getLastMessage(ChatMessage createFrom){
		int count = adapter.getCount();
		ChatMessage last = count > 0 ? adapter.getItem(count - 1) : null;
		return createTimeMessageIfNeeded(createFrom, last);
	}
	
	protected ChatMessage createTimeMessageIfNeeded(ChatMessage createFrom,ChatMessage last){
		ChatMessage temp = null;
		if(showTimeSeparators){
			long lastSendTime = last == null ? 0 : last.getSendTime();
			long sendTime = createFrom.getSendTime();
	    	// A gap of two minutes (120000 ms) or more produces a separator: last 1000000 and new
	    	// 1119999 give none, while new 1120000 gives one.
	    	if((sendTime-lastSendTime) >= 120000L){
	    		temp = ChatMessage.createTimeMessage(createFrom.getSendTime());
	    	}
		}
        return temp;
	}
	
	protected void notifyMessageAdded(ChatMessage chatMessage){
		// The save is synchronous so the record exists before the asynchronous broadcast and the
		// send start.
		eventManager.sendEventSync(EventCodes.MESSAGE_SAVE, chatMessage);
        eventManager.sendEvent(EventCodes.NOTIFY_MESSAGE_ADDED, chatMessage);
        sendMessage(chatMessage);
	}
	
	protected void sendMessage(ChatMessage msg){
		// When login is allowed, types with an uploader are uploaded and redrawn, and others are
		// posted as SEND_MESSAGE; otherwise an unsent message is marked sent and persisted once.
		if(IMManager.isLoginAllowed()){
			FileUploader uploader = FileUploader.getInstance(msg.getType());
        	if(uploader != null){
        		uploader.upload(msg);
        		refreshMessage(msg);
        	}else{
        		eventManager.sendEvent(EventCodes.SEND_MESSAGE, msg);
        	}
        }else{
        	if(!msg.isSended()){
        		msg.setSended();
        		msg.updateDB();
        	}
        }
	}
	
	protected void prepareOutgoingMessage(ChatMessage msg){
		msg.setFromSelf(true);
        msg.setSendTime(AppContext.getCurrentTime());
        // Without login permission, the message is marked as sent but failed, which lets
        // resendMessage accept it later.
        if(!IMManager.isLoginAllowed()){
        	msg.setSended();
        	msg.setSendSuccess(false);
        }
	}

	@Override
	public void onEventRunEnd(Request event) {
		super.onEventRunEnd(event);
		int pCode = event.getNumericCode();
		// Each branch handles one event family and returns; events not listed here are ignored
		// after the base class runs.
		if(pCode == EventCodes.RECEIVE_MESSAGE){
			// 接收消息
			ChatMessage msg = (ChatMessage) event.getParam(0);
			// Only messages from this chat's other side that are not already in the list are
			// added, so repeated delivery adds nothing.
			if(IMManager.isFromOtherSide(chatUserId, msg)){
				if(!adapter.containsMessage(msg.getId())){
					onMessageArrived(msg);
				}
			}
			return;
		}
		if(pCode == EventCodes.UPLOAD_CHAT_FILE || pCode == EventCodes.UPLOAD_CHAT_THUMB){
			ChatMessage msg = (ChatMessage) event.getParam(0);
			if(msg != null){
				if(event.isSuccess()){
					// The event may carry a different instance than the adapter's, so the upload
					// flag and URLs are copied onto the listed message; the message is redrawn
					// whether or not the upload succeeded.
					ChatMessage temp = adapter.findMessage(msg.getId());
					if(temp != null){
						temp.setUploadSuccess(true);
						temp.setUrl(msg.getUrl());
						temp.setThumbUrl(msg.getThumbUrl());
					}
				}
				refreshMessage(msg);
			}
			return;
		}
		if(pCode == EventCodes.DOWNLOAD_CHAT_FILE || pCode == EventCodes.DOWNLOAD_CHAT_THUMB || 
				pCode == EventCodes.DOWNLOAD_CHAT_VOICE || pCode == EventCodes.PLAY_VOICE_STOPPED){
			ChatMessage msg = (ChatMessage) event.getParam(0);
			refreshMessage(msg);
			return;
		}
		if(pCode == EventCodes.PLAY_VOICE_STARTED){
			ChatMessage msg = (ChatMessage) event.getParam(0);
			if(msg != null){
				ChatMessage temp = adapter.findMessage(msg.getId());
				// The played flag is set once, on the listed instance.
				if(temp != null && !temp.isPlayed()){
					temp.setPlayed(true);
				}
				refreshMessage(msg);
			}
			return;
		}
		if(pCode == EventCodes.SEND_MESSAGE){
			ChatMessage msg = event.findParam(ChatMessage.class);
			// A listed message takes its sent status from the event; an unlisted message for this
			// chat is appended with a separator when one is due.
			if(adapter.containsMessage(msg.getId())){
				if(chatUserId.equals(msg.getOtherSideId())){
					ChatMessage temp = adapter.findMessage(msg.getId());
					if(temp != null){
						temp.setSended();
						temp.setUploadSuccess(true);
						temp.setSendSuccess(msg.isSendSuccess());
						refreshMessage(temp);
					}
				}
			}else{
				if(chatUserId.equals(msg.getOtherSideId())){
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					ChatMessage temp = getLastMessage(msg);
			        if(temp != null){
			        	adapter.addItem(temp);
			        }
					adapter.addItem(msg);
				}
			}
			refreshMessage(null);
			return;
		}
		if(pCode == EventCodes.DELETE_CHAT_RECORD){
			String userId = (String) event.getParam(0);
			if(chatUserId.equals(userId)){
				Object object = event.getParam(1);
				// The list is cleared only when no second parameter is given.
				if(object == null){
					adapter.clear();
				}
			}
			return;
		}
		if(pCode == EventCodes.LOAD_CHAT_RECORD){
			String userId = (String) event.getParam(0);
			if(chatUserId.equals(userId)){
				// The loaded records replace the whole list, with separators recomputed.
				Collection<ChatMessage> historys = event.findParam(Collection.class);
				adapter.clear();
				adapter.addAll(addTimeMessages(historys));
			}
			return;
		}
	}
	
	@Override
	public void onProgress(Request event, int current) {
		// Every progress tick redraws the message carried by the event.
		ChatMessage msg = (ChatMessage) event.getParam(0);
		refreshMessage(msg);
	}

	protected void onMessageArrived(ChatMessage chatMessage){
		ChatMessage temp = getLastMessage(chatMessage);
        if(temp != null){
        	adapter.addItem(temp);
        }
        adapter.addItem(chatMessage);
        
        // A paused screen leaves the message unread.
        if(!chatMessage.isReaded()){
        	chatMessage.setReaded(resumed);
        }
        
        // Message types with a downloader start downloading as soon as they arrive.
        FileDownloader downloader = FileDownloader.getInstance(chatMessage.getType());
        if(downloader != null){
        	downloader.enqueue(chatMessage, true);
        }
	}
	
	@Override
	public void onStartRun(PulldownableListView listView) {
		// After history is inserted above, selecting count plus headers at the pull-down view's
		// height keeps the former first item in view; for example, 5 added with 1 header selects
		// 6.
		if(historyOffset >= 0){
			int count = loadHistory();
			this.listView.setSelectionFromTop(count+this.listView.getHeaderViewsCount(), 
					this.listView.getPullDownViewHeight());
			this.listView.endRun();
		}
	}
	
	public void dispatchSendHandler(ChatMessage chatMessage) {
		// Interceptors run before the type handler, and any one of them can veto it.
		for(MessageInterceptor interceptor : getPlugins(MessageInterceptor.class)){
			if(!interceptor.intercept(chatMessage)){
				return;
			}
		}
		MessageClickHandler handler = sendHandlers.get(chatMessage.getType());
		if(handler != null){
			handler.handle(chatMessage,this);
		}
	}
	
	@Override
	public void onViewClicked(ChatMessage msg,int resId) {
		// Taps are ignored in check mode, where onItemClick toggles selection instead.
		if(adapter.isCheckMode()){
			return;
		}
		if(resId == R.id.viewContent){
			int type = msg.getType();
			// For own messages without an uploader, a sent message runs its handler and a failed
			// one is offered for resending; with an uploader, a tap during upload does nothing, an
			// uploaded message opens its content, and any other is resent.
			if(msg.isFromSelf()){
				FileUploader uploader = FileUploader.getInstance(type);
				if(uploader == null){
					if(msg.isSendSuccess()){
						dispatchSendHandler(msg);
					}else{
						resendMessage(msg);
					}
				}else{
					if(uploader.isUploading(msg)){
						return;
					}else{
						if(msg.isUploadSuccess()){
							handleContentClick(msg);
						}else{
							resendMessage(msg);
						}
					}
				}
			}else{
				handleContentClick(msg);
			}
		}else if(resId == R.id.ivAvatar){
			openUserProfile(msg);
		}else if(resId == R.id.ivWarning){
			resendMessage(msg);
		}else if(resId == R.id.btn){
			if(msg.isFromSelf()){
				int type = msg.getType();
				FileUploader uploader = FileUploader.getInstance(type);
				if(uploader != null){
					if(uploader.isUploading(msg)){
						uploader.cancel(msg);
					}else{
						FileDownloader downloader = FileDownloader.getInstance(type);
						if(downloader != null && downloader.isFileDownloading(msg)){
							downloader.cancel(msg, false);
						}else{
							uploader.upload(msg);
						}
					}
				}
			}else{
				FileDownloader downloader = FileDownloader.getInstance(msg.getType());
				if(downloader != null){
					if(downloader.isFileDownloading(msg)){
						downloader.cancel(msg, false);
					}else{
						downloader.enqueue(msg, false);
					}
				}
			}
			refreshMessage(msg);
		}
	}
	
	private void handleContentClick(ChatMessage msg){
		FileDownloader downloader = FileDownloader.getInstance(msg.getType());
		// Types without a downloader go straight to the send handler; otherwise the branch depends
		// on whether the downloader is enabled.
		if(downloader == null){
			dispatchSendHandler(msg);
		}else{
			if(downloader.isEnabled()){
				// While the thumbnail is downloading, taps do nothing; otherwise a registered
				// MediaLoader decides, or, failing that, whether the thumbnail file exists.
				if(!downloader.isThumbDownloading(msg)){
					MediaLoader mediaLoader = mediaLoaders.get(msg.getType());
					if(mediaLoader == null){
						if(msg.isThumbFileExists()){
			        		dispatchSendHandler(msg);
			        	}else{
			        		// Downloads are only queued when AppContext.isExternalStorageAvailable() returns true.
			        		if(AppContext.isExternalStorageAvailable()){
				        		downloader.enqueue(msg, true);
			        		}
			        	}
					}else{
						if(mediaLoader.load(msg)){
							dispatchSendHandler(msg);
						}else{
							if(AppContext.isExternalStorageAvailable()){
								downloader.enqueue(msg, true);
							}
						}
					}
				}
			}else{
				// With the downloader not enabled, the full file is checked instead, and it is
				// queued when missing and storage is available.
				if(!downloader.isFileDownloading(msg)){
					if(msg.isFileExists()){
		        		dispatchSendHandler(msg);
		        	}else{
		        		if(AppContext.isExternalStorageAvailable()){
			        		downloader.enqueue(msg, false);
		        		}
		        	}
				}
			}
			
			refreshMessage(msg);
		}
	}
	
	protected void openUserProfile(ChatMessage msg){
		// Own messages open the profile with the current user; others use the sender's id and
		// name.
		if(msg.isFromSelf()){
			ImNavigator.launch(this,7, IMManager.getCurrentUser(),null);
		}else{
			ImNavigator.launch(this,6, msg.getUserId(), msg.getUserName());
		}
	}
	
	protected void resendMessage(final ChatMessage msg) {
		// Only own messages that have not been sent successfully are resent, after a confirmation
		// dialog when one is configured.
		if(msg.isFromSelf() && !msg.isSendSuccess()){
			if(ChatConfig.confirmResend){
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							sendMessage(msg);
						}
					}
				};
				showYesNoDialog(R.string.ok, R.string.cancel, R.string.dialog_msg_resend,onClickListener);
			}else{
				sendMessage(msg);
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// Items of type 0 consume the long click so no menu opens; other messages are stored as
		// the temp object and the click is left unconsumed, so the list goes on to its context
		// menu.
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof ChatMessage){
			if(((ChatMessage)obj).getType() == 0){
				return true;
			}else{
				setTempObject(obj);
				return false;
			}
		}
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(adapter.isCheckMode()){
			// In check mode, tapping an item flips its checked state.
			Object obj = parent.getItemAtPosition(position);
			if(obj != null && obj instanceof ChatMessage){
				ChatMessage msg = (ChatMessage) obj;
				adapter.setChecked(msg, !adapter.isChecked(msg));
			}
		}
	}
	
	@Override
	public boolean onViewLongClicked(ChatMessage msg,int resId) {
		// In check mode long clicks are not consumed; otherwise the message is stored before the
		// menu opens, because onCreateContextMenu reads it back.
		if(adapter.isCheckMode()){
			return false;
		}
		setTempObject(msg);
		openContextMenu(listView);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu is built from the stored message: delete for every type except 10, forward when
		// a forward screen is registered and the type allows it, and copy for the type code
		// onSendText creates.
		Object obj = getTempObject();
		if(obj != null && obj instanceof ChatMessage){
			ChatMessage msg = (ChatMessage) obj;
			
			if(msg.getType() != 10){
				menu.add(0, MENU_ID_DELETE, 0, R.string.deletemessage);
			}
			if(ImNavigator.getActivityClass(11) != null){
				if(ChatConfig.canForward(msg.getType())){
					menu.add(0, MENU_ID_FORWARD, 0, R.string.forwardmessage);
				}
			}
			if(msg.getType() == 1){
				menu.add(0, MENU_ID_COPY, 0, R.string.copymessage);
			}
		}
	}
	
	private static final int MENU_ID_COPY = 2;
	private static final int MENU_ID_FORWARD = 3;
	private static final int MENU_ID_DELETE = 1;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Copy and delete clear the stored message afterwards; forward leaves it set.
		int menuId = item.getItemId();
		switch (menuId) {
			case MENU_ID_COPY:{
				CommonUtils.copyToClipboard(this,((ChatMessage)getTempObject()).getContent());
				setTempObject(null);
				break;
			}
			case MENU_ID_FORWARD:{
				ImNavigator.forward(this, (ChatMessage)getTempObject());
				break;
			}
			case MENU_ID_DELETE:{
				deleteMessage((ChatMessage)getTempObject());
				setTempObject(null);
				break;
			}
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}
	
	protected void deleteMessage(ChatMessage chatMessage){
		// Transfers are cancelled and files removed before the item leaves the list; a voice
		// message that is playing is stopped, and a video file is deleted only for received
		// messages.
		int type = chatMessage.getType();
		FileUploader uploader = FileUploader.getInstance(type);
		if(uploader != null){
			uploader.cancel(chatMessage);
		}
		FileDownloader downloader = FileDownloader.getInstance(type);
		if(downloader != null){
			downloader.cancel(chatMessage, true);
			downloader.cancel(chatMessage, false);
			if(type == 2 && VoicePlayer.getInstance().isPlaying(chatMessage)){
				VoicePlayer.getInstance().stop();
			}
			if(type == 4){
				if(!chatMessage.isFromSelf()){
					FileHelper.deleteFile(chatMessage.getVideoFilePath());// 删除视频文件，只有接收方的删除
				}
			}else{
				FileHelper.deleteFile(chatMessage.getFilePath());
			}
			if(downloader.isEnabled()){
				FileHelper.deleteFile(chatMessage.getThumbFilePath());
			}
		}
		
		// A separator just before the message is also removed when the message is last or is
		// followed by another separator; e.g. in [separator, A, separator, B], deleting A removes
		// index 0 twice.
		int position = adapter.indexOf(chatMessage);
		boolean removeFreeTimeMsg = false;
		ChatMessage timeMsg = position > 0 ? adapter.getItem(position-1) : null;
		if(timeMsg != null && timeMsg.getType() == 0){
			if(adapter.getCount() > position + 1){
				timeMsg = adapter.getItem(position + 1);
				if(timeMsg.getType() == 0){
					removeFreeTimeMsg = true;
				}
			}else{
				removeFreeTimeMsg = true;
			}
		}
		if(removeFreeTimeMsg){
			adapter.removeItem(position - 1);
			position--;
		}
		adapter.removeItem(position);
	}
	
	public void viewPhotos(ChatMessage chatMessage){
		// The viewer gets every list item, not only the photos.
		IMLookPhotosActivity.start(this, chatMessage,adapter.getItems());
	}
	
	/** 播放视频 */
	public void playVideo(ChatMessage message){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file = new File(message.getVideoFilePath());
			Uri data = Uri.fromFile(file);
			intent.setDataAndType(data, "video/*");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void refreshMessage(ChatMessage msg){
		// The adapter decides whether a redraw is needed; callers pass null to refresh the list as
		// a whole.
		if(adapter.needRefresh(msg)){
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view,int scrollState) {
		// 如果滚动到最底部，设置为最底部模式
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && 
				listView.getLastVisiblePosition() == listView.getCount() -1) {
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		} else{
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		}
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
			boolean processed = false;
			for(ScrollHandler handler : ChatConfig.scrollHandlers){
				// Using |= calls every handler even after one has returned true.
				processed |= handler.onScrollIdle();
			}
			
			// If any handler did work at idle, the list stays in normal mode and is redrawn.
			if(processed){
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				refreshMessage(null);
			}
		}else{
			for(ScrollHandler handler : ChatConfig.scrollHandlers){
				handler.onScrolling();
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
	}
}
