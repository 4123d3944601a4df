/*
 * Pull-to-refresh list of online videos. onCreateAdapter creates the OnlineVideoAdapter. A
 * SearchPageController plugin ties the pull-to-refresh view and that adapter to the registered
 * video-list request. Tapping a video with a non-empty URL asks the system to open it with any app
 * that can play video.
 */
package com.rensatro.took.activity.home.lottery;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.model.OnlineVideo;
import com.rensatro.took.skinextra.ISkinPullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SearchPageController;
import com.framework.core.BaseActivity;
import com.garbenor.core.http.impl.ListHttpRunner;

/**
 * 在线视频
 */
public class OnlineVideoActivity extends ISkinPullToRefreshActivity {

    private OnlineVideoAdapter adapter;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams config) {
        super.onInitAttribute(config);
        config.addBackButton = true;
        config.titleResId = R.string.online_video;
        config.layoutId = R.layout.activity_pulltorefresh;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventManager.registerEventRunner(EventIds.LOTTERY_GET_VIDEO_LIST, new ListHttpRunner("lottery_getVideoList", OnlineVideo.class));
        // Uses the adapter field that onCreateAdapter assigns; the request id matches the runner
        // registered on the line above.
        registerPlugin(new SearchPageController(pullToRefresh, adapter).setRequestId(EventIds.LOTTERY_GET_VIDEO_LIST));
    }

    @Override
    public ListAdapter onCreateAdapter() {
        adapter = new OnlineVideoAdapter(this);
        return adapter;
    }

    @Override
    public void onItemClicked(AdapterView<?> adapterView, Object item, View view) {
        super.onItemClicked(adapterView, item, view);
        OnlineVideo onlineVideo = (OnlineVideo) item;
        // Items with a null or empty URL are ignored.
        if(!TextUtils.isEmpty(onlineVideo.url)){
            Intent intent = new Intent();
            // setDataAndType sets the URI and the video MIME type together, because calling
            // setData or setType alone clears the other.
            intent.setAction("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Uri uri = Uri.parse(onlineVideo.url);
            intent.setDataAndType(uri, "video/*");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can play this video link.
            }
        }
    }
}
