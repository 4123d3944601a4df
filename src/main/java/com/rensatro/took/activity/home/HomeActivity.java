/*
 * Runs the home screen: a chat message list with an input bar, a top tip area and a drop-down menu
 * of shortcuts. Message pages are fetched through CHAT_MSG_LIST events, with type 1 for newer and
 * type 2 for older messages, keyed by the newestMsgId and oldestMsgId cursors. onEventRunEnd
 * merges each page into both the adapter and the static chatMessages list and moves the cursors. A
 * handler message with what 10 repeats the newer-message request every 10 seconds. Text is posted
 * directly. Voice and images are first sent as UPLOAD_FILE, then posted as JSON once the upload
 * result returns.
 */
package com.rensatro.took.activity.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rensatro.took.EventIds;
import com.rensatro.took.HomeDataManager;
import com.rensatro.took.MerchantManager;
import com.rensatro.took.R;
import com.rensatro.took.activity.PaymentActivity;
import com.rensatro.took.activity.XScanActivity;
import com.rensatro.took.activity.home.lottery.LotteryTipHolder;
import com.rensatro.took.activity.home.lottery.OnlineVideoActivity;
import com.rensatro.took.im.TKChatEditView;
import com.rensatro.took.im.activity.AddFriendsActivity;
import com.rensatro.took.media_picker.MediaPickerActivity;
import com.rensatro.took.model.ChatMsg;
import com.rensatro.took.model.LotIndex;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.rensatro.took.util.UserPrefs;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.garbenor.common.sound.VoicePlayer;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.framework.core.EventBase;
import com.framework.core.Request;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.core.http.impl.ListHttpRunner;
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
import com.garbenor.view.PulldownableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Acts as its own listener for list scrolling, menu clicks, home data, merchant changes, the input
 * bar and pull-down loading, so every callback reads and updates the same fields.
 */
public class HomeActivity extends ISkinCompatActivity implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        HomeDataManager.HomeDataListener, MerchantManager.MerchantChangedListener,
        XChatEditView.OnEditListener, PulldownableListView.OnPullDownListener {

    @ViewInject(id = R.id.fl_top_tip)
    private FrameLayout topTipView;
    @ViewInject(id = R.id.lv)
    private XChatListView chatListView;
    @ViewInject(id = R.id.chatEditView)
    private TKChatEditView chatEditView;

    /**
     * Supplies the view placed in topTipView during onCreate, and is released in onDestroy.
     */
    private LotteryTipHolder lotteryView;
    private ChatAdapter msgAdapter;
    /**
     * Hidden or shown by onListBottomChanged when the list bottom moves by more than 75dp.
     */
    private FloatingButtonsController topTipController;

    /**
     * Built lazily by showMoreMenu and set back to null on merchant change, so the menu items are
     * rebuilt.
     */
    private PopupWindow moreMenuPopup;
    /**
     * Last list bottom in pixels that passed the 80dp filter. Zero means no layout has been
     * recorded yet.
     */
    private int lastListBottom;
    private VoiceRecordHelper voiceRecordHelper;
    // 聊天消息总数据表
    private static List<ChatMsg> chatMessages = new ArrayList<>();
    /**
     * Id of the last adapter item, sent as new_id when fetching newer messages. It starts at "0"
     * and is reset to "0" on merchant change.
     */
    private String newestMsgId = "0";
    private String oldestMsgId = "0";
    /**
     * Hands the static chatMessages list to a request as its result. Being a static class, it can
     * do this without any activity instance.
     */
    public static class ChatMsgListLoader implements EventBase.EventRunnable {

        @Override
        public void run(Request request) {
            request.addResult(chatMessages);
        }
    }

    /**
     * Each message with what 10 requests newer messages with a trailing true, which onEventRunEnd
     * reads as firstLoad. It then re-arms itself, so polling keeps running whether or not the
     * request succeeds.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 10) {
                pushEventNoProgress(EventIds.CHAT_MSG_LIST, buildNewerParams(newestMsgId), 1, true);
                scheduleRefresh();
            }
            // Returning true marks every message as handled, including ones whose what is not 10.
            return true;
        }
    });

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams config) {
        super.onInitAttribute(config);
        config.titleText = MerchantManager.getInstance().getMerchantName();
        config.layoutId = R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields. The steps below touch topTipView, chatListView and
        // chatEditView, so this must come first.
        FinalActivity.initInjectedView(this);
        addImageButtonInTitleRight(R.mipmap.icon_more);

        voiceRecordHelper = new VoiceRecordHelper(this);
        VoicePlayer.getInstance().startSession();

        registerPlugin(lotteryView = new LotteryTipHolder());
        registerPlugin(topTipController = new FloatingButtonsController());

        topTipView.addView(lotteryView.getTipView());

        initChatList();

        // Both runners are registered before the first pushEvent, so the initial CHAT_MSG_LIST
        // request has a runner to handle it.
        eventManager.registerEventRunner(EventIds.CHAT_SEND_MSG, new SimpleHttpRunner("chat_sendMsg", ChatMsg.class));
        eventManager.registerEventRunner(EventIds.CHAT_MSG_LIST, new ListHttpRunner(
                "chat_msgList", ChatMsg.class));

        // The initial load carries no Boolean param. onEventRunEnd therefore treats it as
        // firstLoad false: it scrolls to the bottom and sends CHAT_MSG_LOADED.
        pushEvent(EventIds.CHAT_MSG_LIST, buildNewerParams(newestMsgId), 1);

        // Both listeners are removed again in onDestroy.
        HomeDataManager.getInstance().addListener(this);
        MerchantManager.getInstance().addMerchantChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Home data is re-requested on every resume. The answer arrives through onLotIndexLoaded,
        // which enables or disables posting.
        HomeDataManager.getInstance().requestHomeData();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        watchListBottom();
    }

    @Override
    public void onBackPressed() {
        CommonUtils.backToDesktop(this);
    }

    // 监听窗口键盘打开和关闭后以及窗口滑动时的变化情况
    private void watchListBottom() {
        // Global layout fires on every layout pass, including when the keyboard opens or closes
        // and the list is resized. The 80dp filter ignores small shifts.
        chatListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 获取底部的最新位置
                int newListBottom = chatListView.getBottom();
                // 底部位置变化超过80dp时才处理
                if (lastListBottom != newListBottom && Math.abs(lastListBottom - newListBottom) > CommonUtils.dipToPixel(HomeActivity.this, 80)) {
                    // Called before lastListBottom is updated, because onListBottomChanged
                    // compares the new value against the previous one.
                    onListBottomChanged(newListBottom);
                    lastListBottom = newListBottom;
                }
            }
        });
    }

    // 滑动时距离的变化
    private void onListBottomChanged(int newListBottom) {
        // The first recorded bottom is skipped so the initial layout does not toggle the tips.
        // Example at 3px per dp: a bottom moving from 1800 to 1100 is −700 px, below −225, so the
        // tips hide; moving back to 1800 shows them again.
        if (lastListBottom != 0) {
            if (newListBottom - lastListBottom < -CommonUtils.dipToPixel(this, 75)) {
                topTipController.setShown(false);
            } else if (newListBottom - lastListBottom > CommonUtils.dipToPixel(this, 75)) {
                topTipController.setShown(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Voice playback stops whenever the screen leaves the foreground; onDestroy later releases
        // the player.
        VoicePlayer.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止定时刷新
        refreshHandler.removeMessages(10);
        VoicePlayer.getInstance().release();
        chatEditView.release();

        lotteryView.release();
        HomeDataManager.getInstance().removeListener(this);
        MerchantManager.getInstance().removeMerchantChangedListener(this);
    }

    private void initChatList() {
        initEditMenu();

        chatListView = (XChatListView) findViewById(R.id.lv);
        chatListView.setEditView(chatEditView);
        chatListView.setOnScrollListener(this);
        chatListView.setOnPullDownListener(this);
        // Starts in always-scroll mode. onScrollStateChanged and a successful send switch the mode
        // afterwards.
        chatListView.setTranscriptMode(XChatListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        msgAdapter = new ChatAdapter(this);
        // The binder wraps msgAdapter. It is both what the list displays and the adapter's
        // listener, so adapter changes reach the list through it.
        MessageListBinder binder = new MessageListBinder(msgAdapter, chatListView);
        msgAdapter.setListener(binder);
        chatListView.setAdapter(binder);

        chatListView.setCanRun(true);
        chatListView.startRun();
    }

    private void initEditMenu() {
        // The type values 2 and 3 are the ids that onExtensionItemClicked checks to choose the
        // picker or the camera.
        chatEditView.addExtension(new ChatExtensionItem(getString(R.string.picture),
                R.mipmap.chat_more_pic, 2));
        chatEditView.addExtension(new ChatExtensionItem(getString(R.string.photograph),
                R.mipmap.chat_more_camera, 3));
        chatEditView.setOnEditListener(this);
    }

    @Override
    public void onMerchantChanged() {
        titleTextView.setText(MerchantManager.getInstance().getMerchantName());

        // Dropping the popup makes the next showMoreMenu rebuild it, re-reading the role
        // preference for the group-manage item.
        moreMenuPopup = null;

        // The adapter, the shared static list and both cursors are cleared before reloading. A new
        // newer-message request from "0" would otherwise be merged with the previous merchant's
        // messages.
        msgAdapter.clearItems();
        chatMessages.clear();
        newestMsgId = "0";
        oldestMsgId = "0";
        pushEvent(EventIds.CHAT_MSG_LIST, buildNewerParams(newestMsgId), 1);
        EventManager.getInstance().sendEvent(EventIds.MERCHANT_CHANGED);
    }

    @Override
    protected boolean isSkinStatusBarColorEnable() {
        return false;
    }

    @Override
    protected void onTitleRightButtonClicked(View more) {
        showMoreMenu(more);
    }

    private void showMoreMenu(View moreBtn) {

        // The popup is built only once. Item order must match the positions tested in onItemClick.
        // The sixth item, group manage, exists only when the stored role is non-zero.
        if (moreMenuPopup == null) {
            ListView listView = new ListView(this);
            listView.setCacheColorHint(0);
            listView.setSelector(new ColorDrawable(0));
            listView.setFooterDividersEnabled(false);
            listView.setDivider(ContextCompat.getDrawable(
                    this, R.mipmap.line));
            listView.setDividerHeight(CommonUtils.dipToPixel(this, 1));
            listView.setVerticalScrollBarEnabled(false);

            moreMenuPopup = new PopupWindow(listView, CommonUtils.dipToPixel(this, 133),
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            listView.setPadding(CommonUtils.dipToPixel(this, 10), 0, CommonUtils.dipToPixel(this, 10), 0);
            moreMenuPopup.setBackgroundDrawable(ContextCompat.getDrawable(
                    this, R.mipmap.popup_window_bg));
            moreMenuPopup.setAnimationStyle(android.R.style.Animation_Dialog);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                moreMenuPopup.setElevation(CommonUtils.dipToPixel(this, 35));
            }

            moreMenuPopup.setFocusable(true);
            TextIconAdapter adapter = new TextIconAdapter();
            adapter.addItem(new TextIconItem(R.mipmap.icon_home_payment, R.string.payment));
            adapter.addItem(new TextIconItem(R.mipmap.icon_home_scan, R.string.scan));
            adapter.addItem(new TextIconItem(R.mipmap.icon_home_add_friend, R.string.add_friend));
            adapter.addItem(new TextIconItem(R.mipmap.icon_home_video, R.string.online_video));
            adapter.addItem(new TextIconItem(R.mipmap.icon_home_merchant, R.string.my_merchant));
            if (UserPrefs.getInt2("role", 0) != 0) {
                adapter.addItem(new TextIconItem(R.mipmap.icon_home_group_manage, R.string.group_manage));
            }
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
        // Shown below the button, shifted 10dp left and 10px down. The gravity 5 equals
        // Gravity.RIGHT, which aligns the popup to the button's right edge.
        PopupWindowCompat.showAsDropDown(moreMenuPopup, moreBtn, -CommonUtils.dipToPixel(this, 10), 10, 5);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Positions follow the order items were added in showMoreMenu. Position 5 can only occur
        // when the group-manage item was added.
        if (position == 0) {
            startActivity(new Intent(this, PaymentActivity.class));
        } else if (position == 1) {
            startActivity(new Intent(this, XScanActivity.class));
        } else if (position == 2) {
            startActivity(new Intent(this, AddFriendsActivity.class));
        } else if (position == 3) {
            CommonUtils.launchActivity(this, OnlineVideoActivity.class);
        } else if (position == 4) {
            startActivity(new Intent(this, SwitchMerchantActivity.class));
        } else if (position == 5) {
            startActivity(new Intent(this, ChatManageActivity.class));
        }

        // The popup is dismissed after any item click.
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
    }

    /**
     * Clearing any pending message first keeps at most one refresh queued. Each call restarts the
     * 10 second countdown.
     */
    private void scheduleRefresh() {
        if (refreshHandler.hasMessages(10)) {
            refreshHandler.removeMessages(10);
        }
        refreshHandler.sendEmptyMessageDelayed(10, 10 * 1000);
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        // Param 0 is the query map and param 1 is the type int: 1 for newer, 2 for older.
        if (request.getNumericCode() == EventIds.CHAT_MSG_LIST) {
            int type = (Integer) request.getParam(1);
            if (request.isSuccess()) {
                List<ChatMsg> list = (List<ChatMsg>) request.getResult(0);
                // The flag is true only for requests pushed by refreshHandler. The initial load
                // and merchant-change reloads pass no Boolean, so the flag is false for them.
                Boolean firstLoad = request.findParam(Boolean.class) != null && request.findParam(Boolean.class);

                if (type == 1) {
                    // An empty page leaves the cursors alone and does not schedule a refresh. A
                    // poll-triggered request has already re-armed itself in refreshHandler.
                    if (!list.isEmpty()) {

                        msgAdapter.addAll(list);
                        chatMessages.addAll(list);
                        if (!msgAdapter.isEmpty()) {
                            // The cursors come from the adapter's ends: the last item is the
                            // newest and the first is the oldest.
                            newestMsgId = msgAdapter.getItems().get(msgAdapter.getCount() - 1).getId();
                            oldestMsgId = msgAdapter.getItems().get(0).getId();
                        }

                        if (!firstLoad) {
                            chatListView.setSelection(chatListView.getCount() - 1);
                            EventManager.getInstance().sendEvent(EventIds.CHAT_MSG_LOADED);
                        }  else {
                            EventManager.getInstance().sendEvent(EventIds.CHAT_MSG_REFRESHED, list);
                        }

                        scheduleRefresh();
                    }
                } else if (type == 2) {
                    // The older page is prepended to both lists. Selecting list.size() keeps the
                    // item that was on top before the insert in view. Example: with 20 rows
                    // loaded, the old first row sits at index 20.
                    msgAdapter.insertAll(0, list);
                    chatMessages.addAll(0, list);
                    if (!msgAdapter.isEmpty()) {
                        oldestMsgId = msgAdapter.getItems().get(0).getId();
                    }

                    chatListView.setSelection(list.size());
                    // Ends the pull-down state on success. The failure branch below does the same
                    // for type 2, so the indicator never stays stuck.
                    chatListView.endRun();
                }
            } else {
                if (type == 2) {
                    chatListView.endRun();
                }
            }
        } else if (request.getNumericCode() == EventIds.CHAT_SEND_MSG) {
            if (request.isSuccess()) {
                // Restores auto-scroll so the sent message comes into view even if the user had
                // scrolled up.
                chatListView.setTranscriptMode(XChatListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

                // postMessage cancelled the pending poll before sending, so polling restarts here
                // after a successful send.
                scheduleRefresh();

                ChatMsg chatMsg = request.findResult(ChatMsg.class);
                // Moving the cursor to the sent message means the next poll asks only for messages
                // after it.
                newestMsgId = chatMsg.getId();
                msgAdapter.addItem(chatMsg);
                chatMessages.add(chatMsg);
            }
        } else if (request.getNumericCode() == EventCodes.UPLOAD_FILE) {
            if (request.isSuccess()) {
                // Params are the upload kind ("voice" or "images") and the local file path. Result
                // 0 is the uploaded URL, and for images result 1 is the thumbnail URL.
                String type = (String) request.getParam(0);
                String file = (String) request.getParam(1);
                if (type.equals("voice")) {
                    // The frame count is posted as "size", and calcVoiceSize of it as "length".
                    // Example: 230 frames gives 230 / 50 = 4, so length is 4 and size is 230.
                    int duration = AudioParser.getFrameCount(file);
                    int size = calcVoiceSize(duration);
                    sendVoiceMessage((String) request.getResult(0), size, duration);
                } else if (type.equals("images")) {
                    sendImageMessage((String) request.getResult(0), (String) request.getResult(1));
                }
            }
        }
    }

    // home层级控制权限
    @Override
    public void onLotIndexLoaded(LotIndex index) {
        // Reads is_allowed from the manager's home data rather than from index. A value of 0
        // disables the whole input bar and shows the banned hint.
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
        // just ignore
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Auto-scroll is on only when scrolling stops with the last row visible. While a user
        // reads older messages, new items do not pull the list down.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (chatListView.getLastVisiblePosition() == chatListView.getCount() - 1) {
                chatListView.setTranscriptMode(XChatListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            } else {
                chatListView.setTranscriptMode(XChatListView.TRANSCRIPT_MODE_NORMAL);
            }
        } else {
            chatListView.setTranscriptMode(XChatListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onStartRun(PulldownableListView view) {
        // Loads the page before the oldest shown message. onEventRunEnd handles it as type 2 and
        // prepends it.
        pushEventNoProgress(EventIds.CHAT_MSG_LIST, buildOlderParams(oldestMsgId), 2);
    }

    @Override
    public boolean onStartRecord() {
        // When IM login is not allowed, the recorder is reset and false refuses the recording.
        if (IMManager.isLoginAllowed()) {
            return true;
        } else {
            if (voiceRecordHelper != null) {
                voiceRecordHelper.reset();
            }
            return false;
        }
    }

    /**
     * 语音录制
     */
    @Override
    public void onRecordResult(boolean result) {
        // A successful recording resets the helper for the next one. A failure only shows a toast.
        if (result) {
            if (voiceRecordHelper != null) {
                voiceRecordHelper.reset();
            }
        } else {
            toastManager.show(R.string.prompt_record_fail);
        }
    }

    @Override
    public void onSendText(CharSequence text) {
        sendTextMessage(text.toString());
    }

    @Override
    public void onSendVoice(String audioFilePath) {
        // The audio is uploaded first. onEventRunEnd posts the voice message once the UPLOAD_FILE
        // request succeeds.
        pushEvent(EventCodes.UPLOAD_FILE, "voice", audioFilePath);
    }

    @Override
    public void onExtensionItemClicked(ChatExtension extension) {
        if (extension != null) {
            int id = extension.getType();
            // Opens a multi-image picker limited to 5 images, whose result returns to
            // onActivityResult under REQUEST_CODE_EXTENSION. Without external storage, the click
            // does nothing.
            if (id == 2) {
                if (AppContext.isExternalStorageAvailable()) {
                    int maxCount = 5;
                    BoxingConfig config = new BoxingConfig(BoxingConfig.Mode.MULTI_IMG)
                            .needCamera(R.mipmap.icon_camera).withMaxCount(maxCount)
                            .withMediaPlaceHolderRes(R.mipmap.default_pic);

                    Boxing.of(config)
                            .withIntent(this, MediaPickerActivity.class)
                            .start(this, REQUEST_CODE_EXTENSION);
                }
            } else if (id == 3) {
                if (AppContext.isExternalStorageAvailable()) {
                    launchCamera(false);
                }
            }
        }
    }

    /**
     * Identifies the picker result in onActivityResult.
     */
    private static final int REQUEST_CODE_EXTENSION = 256;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EXTENSION && resultCode == RESULT_OK) {
            ArrayList<BaseMedia> medias = Boxing.getResult(data);
            if (medias != null) {
                // Each picked image is uploaded and posted as a separate message.
                for (BaseMedia media : medias) {
                    onImagePicked(media.getPath(), null);
                }
            }
        }
    }

    @Override
    protected void onImagePicked(String filePath, String displayName) {
        requestSendImage(filePath);
    }

    private void requestSendImage(String imagePath) {
        pushEvent(EventCodes.UPLOAD_FILE, "images", imagePath);
    }

    /**
     * Builds the query for type 1. The argument passed is always newestMsgId, and old_id is fixed
     * to "0".
     */
    private HashMap<String, String> buildNewerParams(String lastUserId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(1)); // 最新
        params.put("new_id", lastUserId);
        params.put("old_id", "0");
        return params;
    }

    /**
     * Builds the query for type 2. The argument passed is oldestMsgId, and new_id is fixed to "0".
     */
    private HashMap<String, String> buildOlderParams(String firstUserId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(2));
        params.put("new_id", "0");
        params.put("old_id", firstUserId);
        return params;
    }

    /**
     * 文本消息
     */
    private void sendTextMessage(String text) {
        JSONStringer js = new JSONStringer();
        try {
            // Type "1" marks a text message, whose text goes in "content".
            js.object().key("type").value("1").key("content").value(text)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postMessage(js.toString());
    }

    /**
     * 音频消息
     */
    private void sendVoiceMessage(String url, int length, int size) {
        JSONStringer js = new JSONStringer();
        try {
            // Type "2" marks a voice message, carrying the uploaded URL plus length and size.
            js.object().key("type").value("2").key("audiourl").value(url)
                    .key("length").value(length).key("size").value(size)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postMessage(js.toString());
    }

    /**
     * 图片消息
     */
    private void sendImageMessage(String oriUrl, String thumbUrl) {
        JSONStringer js = new JSONStringer();
        try {
            // Type "3" marks an image message, carrying the full-size and thumbnail URLs.
            js.object().key("type").value("3").key("picurl").value(oriUrl)
                    .key("thumburl").value(thumbUrl)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postMessage(js.toString());
    }

    private void postMessage(String msg) {
        // Any queued poll is cancelled while sending. A successful CHAT_SEND_MSG re-arms it in
        // onEventRunEnd.
        if (refreshHandler.hasMessages(10)) {
            refreshHandler.removeMessages(10);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("msg", msg);
        pushEventNoProgress(EventIds.CHAT_SEND_MSG, params);
    }

    /**
     * Integer division by 50, with a floor of 1. For example, 120 gives 2, while 30, 0 or any
     * negative input gives 1.
     */
    public int calcVoiceSize(int seconds) {
        int s = seconds / 50;
        if (s <= 0) {
            s = 1;
        }
        return s;
    }
}
