/*
 * Runs a group chat page. On start it loads a page of messages, then polls every ten seconds for
 * messages newer than the newest id it holds. When the list is pulled down it loads older ones,
 * and it keeps newestMsgId and oldestMsgId as the bounds of what the adapter shows. Every reply
 * (message list, sent message or uploaded file) comes back through onEventRunEnd, which tells them
 * apart by event code and by the request type stored as parameter 1. Text is sent as JSON at once,
 * while voice clips and images are uploaded first and then sent as JSON carrying the returned
 * URLs. A send cancels the pending poll, and its reply re-arms it.
 */
package com.rensatro.took.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.AbsListView;

import com.rensatro.took.EventIds;
import com.rensatro.took.HomeDataManager;
import com.rensatro.took.MerchantManager;
import com.rensatro.took.R;
import com.rensatro.took.im.TKChatEditView;
import com.rensatro.took.media_picker.MediaPickerActivity;
import com.rensatro.took.model.ChatMsg;
import com.rensatro.took.model.LotIndex;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.garbenor.common.sound.VoicePlayer;
import com.framework.core.AppContext;
import com.framework.core.AppDelegate;
import com.framework.core.AppFiles;
import com.framework.core.BaseActivity;
import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.framework.core.ToastUtil;
import com.garbenor.core.http.impl.ListHttpRunner;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.im.IMManager;
import com.garbenor.im.ui.ChatConfig;
import com.garbenor.im.ui.ChatExtension;
import com.garbenor.im.ui.ChatExtensionItem;
import com.garbenor.im.ui.MessageListBinder;
import com.garbenor.im.ui.VoiceRecordHelper;
import com.garbenor.im.ui.XChatEditView;
import com.garbenor.im.ui.XChatListView;
import com.garbenor.parse.AudioParser;
import com.garbenor.utils.CommonUtils;
import com.garbenor.utils.FileHelper;
import com.garbenor.view.PulldownableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Lives as a page inside a pager activity. It starts the picker and camera through getParent(),
 * and depends on the parent to pass results through dispatchActivityResult and keyboard changes
 * through updateInputState.
 */
public class HomeGroupChatActivity extends ISkinCompatActivity implements AbsListView.OnScrollListener, HomeDataManager.HomeDataListener, MerchantManager.MerchantChangedListener, XChatEditView.OnEditListener,
        PulldownableListView.OnPullDownListener {
    private ChatAdapter chatAdapter;
    @ViewInject(id = R.id.lv)
    private XChatListView chatListView;
    private VoiceRecordHelper voiceRecorder;

    @ViewInject(id = R.id.chatEditView)
    private TKChatEditView chatEditView;
    private FloatingButtonsController chatPanelHelper;

    /**
     * Id of the last message in the adapter, sent as new_id on each poll. "0" means nothing is
     * loaded yet, and it is set back to "0" on a merchant change.
     */
    private String newestMsgId = "0";
    /**
     * Id of the first message in the adapter, sent as old_id when the list is pulled down for
     * older messages.
     */
    private String oldestMsgId = "0";

    /**
     * Records the edit view's own toggle state and hides the floating buttons while it is on.
     * updateInputState reads this flag and does not show the buttons again just because the parent
     * reports the keyboard closed.
     */
    private TKChatEditView.SwitchListener editViewListener = new TKChatEditView.SwitchListener() {
        @Override
        public void onToggle(boolean isOn) {
            softKeyboardShown = isOn;
            if (isOn) {
                chatPanelHelper.setShown(false);
            } else {
                chatPanelHelper.setShown(true);
            }
        }
    };

    private boolean softKeyboardShown = false;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams params) {
        super.onInitAttribute(params);
        params.hasTitle = false;
        params.layoutId = R.layout.activity_home;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields marked with ViewInject are bound only after this call, so it must run before
        // initListView uses chatEditView.
        FinalActivity.initInjectedView(this);
        voiceRecorder = new VoiceRecordHelper(this);
        VoicePlayer.getInstance().startSession();
        chatPanelHelper = new FloatingButtonsController();
        registerPlugin(chatPanelHelper);

        initListView();
        addEventListener(EventIds.CHAT_MSG_LIST);

        eventManager.registerEventRunner(EventIds.CHAT_SEND_MSG, new SimpleHttpRunner("chat_sendMsg", ChatMsg.class));
        eventManager.registerEventRunner(EventIds.CHAT_MSG_LIST, new ListHttpRunner("chat_msgList", ChatMsg.class));

        // The literal 1 becomes parameter 1, the request type, and equals EVENT_HISTORY. No
        // Boolean is passed, so the reply is handled as a first load that scrolls to the bottom.
        pushEvent(EventIds.CHAT_MSG_LIST, buildHistoryParams(newestMsgId), 1);

        HomeDataManager.getInstance().addListener(this);
        MerchantManager.getInstance().addMerchantChangedListener(this);

        EventManager.getInstance().addEventListener(EventIds.HOME_MORE_CLICK, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches home data each time the page is shown. This class hears the outcome as a
        // HomeDataListener, and onLotIndexLoaded then enables or disables the input.
        HomeDataManager.getInstance().requestHomeData();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the home screen instead of finishing this activity.
        CommonUtils.backToDesktop(this);
    }


    /**
     * Called by the parent with the keyboard state it detects. A shown keyboard always hides the
     * floating buttons. A hidden keyboard shows them only when the edit view's own toggle flag is
     * off.
     */
    public void updateInputState(boolean softKeyboardShown) {
        if (softKeyboardShown) {
            chatPanelHelper.setShown(false);
        } else {
            if (!this.softKeyboardShown) {
                chatPanelHelper.setShown(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        VoicePlayer.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VoicePlayer.getInstance().release();
        chatEditView.release();

        HomeDataManager.getInstance().removeListener(this);
        MerchantManager.getInstance().removeMerchantChangedListener(this);

        EventManager.getInstance().removeEventListener(EventIds.HOME_MORE_CLICK, this);
        // Drops any queued poll so the handler does not start a request after the activity is
        // gone.
        refreshHandler.removeMessages(REFRESH);
    }

    private void initListView() {
        initEditView();

        chatListView = (XChatListView) findViewById(R.id.lv);
        chatListView.setEditView(chatEditView);
        chatListView.setOnScrollListener(this);

        chatListView.setOnPullDownListener(this);
        chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // A MessageListBinder wraps the adapter and serves both as the list's adapter and as the
        // adapter's listener. ALWAYS_SCROLL keeps the newest message in view until the user
        // scrolls away, as handled in onScrollStateChanged.
        chatAdapter = new ChatAdapter(this);
        MessageListBinder binder = new MessageListBinder(chatAdapter, chatListView);
        chatAdapter.setListener(binder);
        chatListView.setAdapter(binder);
        chatListView.setCanRun(true);
        chatListView.startRun();
        chatEditView.setToggleListener(editViewListener);
    }

    private void initEditView() {
        // The type ids given here are the ones onExtensionItemClicked matches against.
        chatEditView.addExtension(new ChatExtensionItem(getString(R.string.picture), R.mipmap.chat_more_pic, CHAT_EXTENSION_PICTURE));
        chatEditView.addExtension(new ChatExtensionItem(getString(R.string.photograph), R.mipmap.chat_more_camera, CHAT_EXTENSION_CAMERA));
        chatEditView.setOnEditListener(this);
    }

    @Override
    public void onMerchantChanged() {
        // Clearing the items and resetting both ids to "0" makes the next reply load like a first
        // load for the new merchant. Other listeners are told afterwards through MERCHANT_CHANGED.
        chatAdapter.clearItems();
        newestMsgId = "0";
        oldestMsgId = "0";
        pushEvent(EventIds.CHAT_MSG_LIST, buildHistoryParams(newestMsgId), 1);

        EventManager.getInstance().sendEvent(EventIds.MERCHANT_CHANGED);
    }

    @Override
    protected boolean isSkinStatusBarColorEnable() {
        return false;
    }

    // Polls the server for new messages and reschedules itself.
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == REFRESH) {
                // The extra true is picked up by findParam(Boolean.class) in onEventRunEnd and
                // marks the reply as a poll. New items are then announced with CHAT_NEW_MESSAGES
                // instead of jumping the list to the end. The poll re-arms itself here whatever
                // the request's outcome.
                pushEventNoProgress(EventIds.CHAT_MSG_LIST, buildHistoryParams(newestMsgId), EVENT_HISTORY, true);
                scheduleRefresh();
            }
            return true;
        }
    });

    private void scheduleRefresh() {
        // Removing any queued REFRESH first keeps at most one poll pending. The delay is 10000 ms,
        // so each call restarts the ten-second wait.
        if (refreshHandler.hasMessages(REFRESH)) {
            refreshHandler.removeMessages(REFRESH);
        }
        refreshHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_INTERVAL);
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);

        if (request.getNumericCode() == EventIds.CHAT_MSG_LIST) {
            // Parameter 1 is the value passed after the parameter map: EVENT_HISTORY for first
            // loads and polls, EVENT_MORE for pull-down.
            int requestType = (Integer) request.getParam(1);

            if (request.isSuccess()) {
                List<ChatMsg> list = (List<ChatMsg>) request.getResult(0);
                Boolean hasNewMsg = request.findParam(Boolean.class);

                // Only polls pass a Boolean, so a missing one means a first load.
                if (hasNewMsg == null) {
                    hasNewMsg = false;
                }

                if (requestType == EVENT_HISTORY) {
                    // An empty reply leaves both ids unchanged and does not re-arm here; a poll
                    // has already re-armed itself in the handler. A first load therefore starts
                    // the polling loop only when it returns at least one message.
                    if (!list.isEmpty()) {
                        chatAdapter.addAll(list);

                        if (!chatAdapter.isEmpty()) {
                            // After the merge, the last adapter item becomes the poll bound and
                            // the first item becomes the pull-down bound.
                            newestMsgId = chatAdapter.getItems().get(chatAdapter.getCount() - 1).getId();
                            oldestMsgId = chatAdapter.getItems().get(0).getId();
                        }

                        if (!hasNewMsg) {
                            chatListView.setSelection(chatListView.getCount() - 1);
                            EventManager.getInstance().sendEvent(EventIds.CHAT_HISTORY_LOADED);
                        } else {
                            EventManager.getInstance().sendEvent(EventIds.CHAT_NEW_MESSAGES, list);
                        }

                        scheduleRefresh();
                    }
                } else if (requestType == EVENT_MORE) {
                    // Older messages go to the top. Selecting list.size() keeps the previous top
                    // message in place: with 20 messages inserted, the old first item is now at
                    // position 20. newestMsgId is not touched.
                    chatAdapter.insertAll(0, list);

                    if (!chatAdapter.isEmpty()) {
                        oldestMsgId = chatAdapter.getItems().get(0).getId();
                    }
                    chatListView.setSelection(list.size());
                    chatListView.endRun();
                }
            } else {
                if (requestType == EVENT_MORE) {
                    // A failed pull-down still ends the pull indicator. Failed first loads and
                    // polls change nothing.
                    chatListView.endRun();
                }
            }

        } else if (request.getNumericCode() == EventIds.CHAT_SEND_MSG) {
            if (request.isSuccess()) {
                // A successful send turns auto-scroll back on, so the user's own message is shown
                // even after scrolling up.
                chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                scheduleRefresh();

                ChatMsg chatMsg = request.findResult(ChatMsg.class);
                // The sent message becomes the poll bound at once, so the next poll asks only for
                // messages after it.
                newestMsgId = chatMsg.getId();
                chatAdapter.addItem(chatMsg);

            } else {
                // On failure, home data is fetched again and polling resumes, since
                // sendMessageJson cancelled it.
                HomeDataManager.getInstance().requestHomeData();
                scheduleRefresh();
            }
        } else if (request.getNumericCode() == EventCodes.UPLOAD_FILE) {
            if (request.isSuccess()) {
                // For uploads, parameter 0 is the kind ("voice" or "images") set by onSendVoice or
                // sendImages, and parameter 1 is the local file path.
                String type = (String) request.getParam(0);
                String value = (String) request.getParam(1);

                if (type.equals("voice")) {
                    // The length is the frame count passed through toPageCount: 230 frames give 4,
                    // and 30 frames give 1.
                    int size = AudioParser.getFrameCount(value);
                    int length = toPageCount(size);

                    String audioUrl = (String) request.getResult(0);
                    sendVoiceMsg(audioUrl, length, size);
                } else if (type.equals("images")) {
                    // Image uploads return the full picture URL as result 0 and a thumbnail URL as
                    // result 1.
                    String picUrl = (String) request.getResult(0);
                    String thumbUrl = (String) request.getResult(1);
                    sendImageMsg(picUrl, thumbUrl);
                }
            }
        } else if (request.getNumericCode() == EventIds.HOME_MORE_CLICK) {
            // HOME_MORE_CLICK is sent when the parent page's More button is tapped, and the chat
            // input is hidden in response.
            chatEditView.hideInput(true);
        }
    }

    @Override
    public void onLotIndexLoaded(LotIndex lotIndex) {
        // An is_allowed value of 0 disables every input view and shows the banned hint. Any other
        // value clears the hint and enables them.
        if (HomeDataManager.getInstance().getHomeData().is_allowed == 0) {
            chatEditView.getEditText().setHint(R.string.you_is_banned_post);
            chatEditView.setAllViewEnabled(false);
        } else {
            chatEditView.getEditText().setHint("");
            chatEditView.setAllViewEnabled(true);
        }
    }

    @Override
    public void onLoadFailed(Exception e) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Auto-scroll is on only when the list is at rest with its last item visible. Any
        // scrolling, or resting higher up, switches to NORMAL, so arriving messages do not pull
        // the view down.
        if (scrollState == SCROLL_STATE_IDLE
                && chatListView.getLastVisiblePosition() == chatListView.getCount() - 1) {
            chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onStartRun(PulldownableListView listView) {
        // Pull-down asks for messages keyed on oldestMsgId with type EVENT_MORE, and the reply is
        // inserted at the top.
        pushEventNoProgress(EventIds.CHAT_MSG_LIST, buildLatestParams(oldestMsgId), EVENT_MORE);
    }

    @Override
    public boolean onStartRecord() {
        boolean result;
        // Recording may start only when IMManager allows login. Otherwise the recorder is reset
        // and false refuses the recording.
        if (IMManager.isLoginAllowed()) {
            result = true;
        } else {
            if (voiceRecorder != null) {
                voiceRecorder.reset();
            }

            result = false;
        }
        return result;
    }

    @Override
    public void onRecordResult(boolean success) {
        if (success) {
            if (voiceRecorder != null) {
                voiceRecorder.reset();
            }
        } else {
            toastManager.show(R.string.prompt_record_fail);
        }
    }

    @Override
    public void onSendText(CharSequence text) {
        sendTextMsg(text.toString());
    }

    @Override
    public void onSendVoice(String path) {
        // The voice file is uploaded first. Its URL reaches sendVoiceMsg from the UPLOAD_FILE
        // branch of onEventRunEnd.
        pushEvent(EventCodes.UPLOAD_FILE, "voice", path);
    }

    @Override
    public void onExtensionItemClicked(ChatExtension extension) {
        if (null != extension) {
            int id = extension.getType();
            if (id == CHAT_EXTENSION_PICTURE) {
                if (AppContext.isExternalStorageAvailable()) {
                    // Opens a multi-image picker limited to 5 images through the parent activity,
                    // so the result returns as REQ_CHOOSE_PHOTOS by way of dispatchActivityResult.
                    // Both options do nothing when external storage is unavailable.
                    Boxing.of(new BoxingConfig(BoxingConfig.Mode.MULTI_IMG).needCamera(R.mipmap.icon_camera).withMaxCount(5).withMediaPlaceHolderRes(R.mipmap.default_pic)).withIntent(getParent(), MediaPickerActivity.class).start(getParent(), REQ_CHOOSE_PHOTOS);
                }
            } else if (id == CHAT_EXTENSION_CAMERA) {
                if (AppContext.isExternalStorageAvailable()) {
                    launchCamera(ChatConfig.canCapture);
                }
            }
        }
    }

    /**
     * 判断是否可以拍照
     */
    @Override
    public void launchCamera(boolean canCapture) {
        // The capture file is created before the camera starts. If that fails, the toast chosen
        // depends on whether the path lies on external storage and whether the card is mounted.
        // Any exception is printed and swallowed, and the camera is not opened.
        cropPicked = canCapture;
        try {
            String cachePath = AppFiles.getCameraPath();
            if (FileHelper.checkOrCreateFile(cachePath)) {
                AppDelegate.getInstance().startImageCapture(getParent(), cachePath, REQCODE_CAPTURE_PIC);
            } else {
                if (cachePath.startsWith(CommonUtils.getExternalStoragePath(this))) {
                    if (CommonUtils.isSdcardMounted()) {
                        ToastUtil.getInstance(this).show(R.string.toast_cannot_create_file_on_sdcard_reboot);
                    } else {
                        ToastUtil.getInstance(this).show(R.string.toast_cannot_create_file_on_sdcard);
                    }
                } else {
                    ToastUtil.getInstance(this).show(R.string.toast_cannot_create_file_on_sdcard);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point the parent uses to pass on results of requests this page started through it.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CHOOSE_PHOTOS && resultCode == Activity.RESULT_OK) {
            // Each picked image is uploaded and then sent as its own message.
            final ArrayList<BaseMedia> medias = Boxing.getResult(data);
            if (medias != null) {
                for (BaseMedia media : medias) {
                    onImagePicked(media.getPath(), null);
                }
            }
        }
    }

    @Override
    protected void onImagePicked(String path, String uri) {
        sendImages(path);
    }

    private void sendImages(String path) {
        pushEvent(EventCodes.UPLOAD_FILE, "images", path);
    }

    private HashMap<String, String> buildHistoryParams(String newid) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Request for first loads and polls. new_id bounds the fetch at the newest held message
        // ("0" on a first load), and old_id stays "0".
        params.put("type", String.valueOf(EVENT_HISTORY));
        params.put("new_id", newid);
        params.put("old_id", "0");
        return params;
    }

    private HashMap<String, String> buildLatestParams(String oldId) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Request for pull-down, the mirror of buildHistoryParams: new_id is "0" and old_id is the
        // oldest held id.
        params.put("type", String.valueOf(EVENT_MORE));
        params.put("new_id", "0");
        params.put("old_id", oldId);
        return params;
    }


    private void sendTextMsg(String content) {
        JSONStringer sb = new JSONStringer();
        try {
            // The type field separates kinds of message: "1" is text, "2" is voice and
            // TYPE_PICTURE (3) is an image.
            sb.object().key("type").value("1").key("content").value(content)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendMessageJson(sb.toString());
    }

    private void sendVoiceMsg(String audioUrl, int length, int size) {
        JSONStringer sb = new JSONStringer();
        try {
            sb.object().key("type").value("2").key("audiourl").value(audioUrl)
                    .key("length").value(length).key("size").value(size).endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendMessageJson(sb.toString());
    }

    private void sendImageMsg(String picUrl, String thumbUrl) {
        JSONStringer sb = new JSONStringer();
        try {
            sb.object().key("type").value(String.valueOf(TYPE_PICTURE)).key("picurl").value(picUrl).key("thumburl")
                    .value(thumbUrl).endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendMessageJson(sb.toString());
    }

    private void sendMessageJson(String json) {
        // Cancels the pending poll so it cannot run while the send is in flight. The send's result,
        // success or failure, reschedules it in onEventRunEnd.
        if (refreshHandler.hasMessages(REFRESH)) {
            refreshHandler.removeMessages(REFRESH);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("msg", json);
        // The JSON travels as the single msg field, and the reply is handled under CHAT_SEND_MSG
        // in onEventRunEnd.
        pushEventNoProgress(EventIds.CHAT_SEND_MSG, params);
    }

    public int toPageCount(int length) {
        // Integer division with a floor of 1: 0 to 99 frames give 1, and 100 to 149 give 2.
        int pageCount = length / 50;
        return pageCount > 0 ? pageCount : 1;
    }

    /**
     * Milliseconds between polls.
     */
    private static final int REFRESH_INTERVAL = 10000;

    private static final int TYPE_PICTURE = 3;
    /**
     * Request types, sent both as the type field and as parameter 1 of the list request.
     */
    private static final int EVENT_HISTORY = 1;
    private static final int EVENT_MORE = 2;
    /**
     * Request codes for the photo picker and the camera capture, both started through the parent.
     */
    private static final int REQ_CHOOSE_PHOTOS = 256;
    private static final int REQCODE_CAPTURE_PIC = 15000;
    private static final int CHAT_EXTENSION_PICTURE = 2;
    private static final int CHAT_EXTENSION_CAMERA = 3;
    /**
     * Message what for the poll handler.
     */
    private static final int REFRESH = 10;
}
