/*
 * Does the app's start-up wiring in onCreate. After the base class runs, it installs the app
 * delegate and a URL interceptor built from the base_url meta-data. It then registers runners for
 * upload, friend-circle, report and other events on the shared EventManager, and sets up IM with
 * its service class, screens, message modules and displayers. Push, notification and update
 * plugins come last. The application also listens for the LOGOUT and LAUNCH_LOGIN events itself
 * and reacts in onEventRunEnd, while its static helpers give other code the instance, screen
 * height, time and decoded bitmaps.
 */
package com.rensatro.took;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.rensatro.took.activity.LocationMessageActivity;
import com.rensatro.took.activity.PersonalInfoActivity;
import com.rensatro.took.activity.UserDetailsActivity;
import com.rensatro.took.activity.account.LoginActivity;
import com.rensatro.took.activity.account.LoginChooseActivity;
import com.rensatro.took.friendcircle.api.AddShare;
import com.rensatro.took.friendcircle.api.CommentShare;
import com.rensatro.took.friendcircle.api.DeleteComment;
import com.rensatro.took.friendcircle.api.DeleteShare;
import com.rensatro.took.friendcircle.api.DeleteShareNotice;
import com.rensatro.took.friendcircle.api.FriendCircleList;
import com.rensatro.took.friendcircle.api.LikeShare;
import com.rensatro.took.friendcircle.api.RewardShare;
import com.rensatro.took.friendcircle.api.ShareDetail;
import com.rensatro.took.http.MediaUploadRequest;
import com.rensatro.took.http.TokenUrlInterceptor;
import com.rensatro.took.http.VideoUploadRequest;
import com.rensatro.took.im.AvatarLoader;
import com.rensatro.took.im.LocationMoreAction;
import com.rensatro.took.im.RecentChatBinder;
import com.rensatro.took.im.SmileyExpressionProvider;
import com.rensatro.took.im.TKIMSystem;
import com.rensatro.took.im.activity.FriendVerifyActivity;
import com.rensatro.took.im.activity.LotteryCenterActivity;
import com.rensatro.took.im.activity.TKSingleChatActivity;
import com.rensatro.took.im.msgview.MessageProviderRegistry;
import com.rensatro.took.im.msgview.location.LocationModule;
import com.rensatro.took.im.msgview.photo.PhotoModule;
import com.rensatro.took.im.msgview.share.ShareEventHandler;
import com.rensatro.took.im.msgview.video.VideoMessageHandler;
import com.rensatro.took.im.msgview.voice.VoiceMessageHandler;
import com.rensatro.took.media_picker.BoxingImageLoader;
import com.rensatro.took.push.PushManager;
import com.rensatro.took.push.StatusBarNotifier;
import com.rensatro.took.update.UpdateManager;
import com.framework.core.AppContext;
import com.framework.core.AppDelegate;
import com.framework.core.EventBase;
import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.garbenor.core.callback.OnLoginListener;
import com.garbenor.core.http.DownloadRunner;
import com.garbenor.core.http.HttpManager;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.im.ChatModuleInstaller;
import com.garbenor.im.IMManager;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.im.imgtext.ImgTextPlugin;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.ChatConfig;
import com.garbenor.im.ui.ChatItemProvider;
import com.garbenor.im.ui.ImNavigator;

import org.json.JSONObject;

/**
 * The app: wires the back end (meta-data "base_url") and its app-wide requests, IM and its
 * message modules, the app-wide plugins and the screens the libraries open.
 */
public class TKApplication extends AppContext implements EventBase.EventRunEndListener {

    /**
     * Casts the shared AppContext instance, so callers reach this class's own methods, such as
     * handleLoginResult.
     */
    public static TKApplication getInstance() {
        return (TKApplication) AppContext.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppDelegate.setInstance(new AppController());
        // The interceptor receives the base_url meta-data value. getMetaData returns an empty
        // string, not null, when the key, the bundle or the package info is missing.
        HttpManager.setUrlInterceptor(new TokenUrlInterceptor(getMetaData("base_url")));

        EventManager eventManager = EventManager.getInstance();
        // Four event codes share the upload_file endpoint, each through its own MediaUploadRequest
        // instance. Video goes to upload_video through a different runner type.
        eventManager.registerEventRunner(EventCodes.UPLOAD_FILE, new MediaUploadRequest("upload_file"));
        eventManager.registerEventRunner(EventIds.UPLOAD_IMAGE, new MediaUploadRequest("upload_file"));
        eventManager.registerEventRunner(EventCodes.UPLOAD_CHAT_PHOTO, new MediaUploadRequest("upload_file"));
        eventManager.registerEventRunner(EventCodes.HTTP_UPLOAD, new MediaUploadRequest("upload_file"));
        eventManager.registerEventRunner(EventIds.UPLOAD_VIDEO, new VideoUploadRequest("upload_video"));
        // The application listens for these two codes itself, and onEventRunEnd tells them apart
        // by numeric code.
        eventManager.addEventListener(EventCodes.LAUNCH_LOGIN, this);
        eventManager.addEventListener(EventCodes.LOGOUT, this);
        // Each friend-circle event gets its own runner class. The two registrations after them use
        // the generic SimpleHttpRunner with only an endpoint name.
        eventManager.registerEventRunner(EventIds.FC_GET_LIST, new FriendCircleList());
        eventManager.registerEventRunner(EventIds.FC_PRAISE, new LikeShare());
        eventManager.registerEventRunner(EventIds.FC_COMMENT, new CommentShare());
        eventManager.registerEventRunner(EventIds.FC_DELETE_COMMENT, new DeleteComment());
        eventManager.registerEventRunner(EventIds.FC_DELETE, new DeleteShare());
        eventManager.registerEventRunner(EventIds.FC_GET_SHARE_DETAIL, new ShareDetail());
        eventManager.registerEventRunner(EventIds.FC_PUBLISH, new AddShare());
        eventManager.registerEventRunner(EventIds.FC_REWARD, new RewardShare());
        eventManager.registerEventRunner(EventIds.FRIEND_MESSAGE_DELETE, new DeleteShareNotice());
        eventManager.registerEventRunner(EventIds.deleteVerifyMessage, new SimpleHttpRunner("user_delFriendNotice"));
        eventManager.registerEventRunner(EventIds.USER_REPORT, new SimpleHttpRunner("user_inform")); // ReportController and the friend circle's report

        IMManager.getInstance().init(this);
        IMManager.getInstance().setServiceClass(TKIMSystem.class);
        // The IM library opens screens looked up by these keys. Apart from ImNavigator.LOCATION,
        // the keys are plain numbers, so a new screen must use the key the library expects.
        ImNavigator.registerActivity(1, TKSingleChatActivity.class);
        ImNavigator.registerActivity(6, UserDetailsActivity.class);
        ImNavigator.registerActivity(7, PersonalInfoActivity.class);
        ImNavigator.registerActivity(ImNavigator.LOCATION, LocationMessageActivity.class);
        ImNavigator.registerActivity(21, LoginChooseActivity.class);
        ImNavigator.registerActivity(23, LoginActivity.class);
        ImNavigator.registerActivity(4, FriendVerifyActivity.class);
        ImNavigator.registerActivity(100, LotteryCenterActivity.class);
        new ChatModuleInstaller(new PhotoModule());
        new ChatModuleInstaller(new VoiceMessageHandler());
        new ChatModuleInstaller(new VideoMessageHandler());
        new ChatModuleInstaller(new LocationModule());
        new ChatModuleInstaller(new ImgTextPlugin());
        new ChatModuleInstaller(new ShareEventHandler());
        ChatItemProvider.setRegistry(new MessageProviderRegistry());
        ChatConfig.scrollHandlers.add(new SmileyExpressionProvider());
        ChatConfig.defaultExtensions.add(new LocationMoreAction());
        RecentChatManager.getInstance().setInfoProvider(new RecentChatBinder());
        DisplayManager.getInstance().registerImageDisplayer(new AvatarLoader());
        // The same LOAD_PERSON id is tied to UserInfo in DisplayManager and to the PersonRequest
        // runner in EventManager, so both registrations must keep the same id.
        DisplayManager.getInstance().register(EventIds.LOAD_PERSON, com.rensatro.took.model.UserInfo.class);
        eventManager.registerEventRunner(EventIds.LOAD_PERSON, new com.rensatro.took.http.PersonRequest());
        eventManager.registerEventRunner(EventCodes.HTTP_DOWNLOAD, new DownloadRunner());

        // handleLoginResult later picks out the plugins added here that implement OnLoginListener.
        addPlugin(PushManager.getInstance());
        addPlugin(StatusBarNotifier.getInstance());
        addPlugin(UpdateManager.getInstance());
        com.bilibili.boxing.c.a().a(new BoxingImageLoader());
    }

    /**
     * Reads a string from the application's manifest meta-data. A missing bundle, a missing key or
     * a failed package lookup each give an empty string, so callers never get null.
     */
    private String getMetaData(String key) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta == null ? "" : meta.getString(key, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Tells the login listeners (push) of a finished login; the caller saves the user and opens
     * the main screen.
     */
    public void handleLoginResult(Request request, JSONObject result) {
        // A null result counts as a failed login: listeners get null data and false. Otherwise
        // they get the JSON text and true.
        String data = result == null ? null : result.toString();
        for (OnLoginListener listener : getPlugins(OnLoginListener.class)) {
            listener.onLogin(data, result != null);
        }
    }

    /**
     * A log out (settings, or IM's conflict and password-error screens) drops the saved login and the token;
     * IM found no screen of its own for a lost login: back to the login choice.
     */
    @Override
    public void onEventRunEnd(Request request) {
        // On LOGOUT, IM logs out and the saved token becomes an empty string. Changing the screen
        // is left to the sender, as SettingActivity's logout does.
        if (request.getNumericCode() == EventCodes.LOGOUT) {
            IMManager.getInstance().logout();
            com.rensatro.took.util.UserPrefs.putString2("token", "");
        } else if (request.getNumericCode() == EventCodes.LAUNCH_LOGIN) {
            // The activity is started from the application context, so NEW_TASK is required.
            // CLEAR_TASK removes the existing screens, so back cannot return to them.
            Intent intent = new Intent(this, LoginChooseActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    public static int getScreenHeight() {
        return getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Gives the same value as currentTimeMillis below; both return the base class's
     * getCurrentTime.
     */
    public static long getCurrentTimeMillis() {
        return getCurrentTime();
    }

    public static long currentTimeMillis() {
        return getCurrentTime();
    }

    /**
     * Decodes the whole file at full size. BitmapFactory returns null when the file cannot be
     * decoded.
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
