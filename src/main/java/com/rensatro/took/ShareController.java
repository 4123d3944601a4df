/*
 * Runs the share menu. showShareMenu stores a ShareInfo and shows the action sheet, whose choice
 * comes back through onResult2 as a target number. Target 0 opens the friend-circle publish
 * screen, 1 pushes SHARE_TO_FRIENDS for the ShareToFriendsController registered in onAttach, 7
 * copies the URL, and other targets send a web link through the Umeng share API. The progress
 * dialog shown when a Umeng share starts is closed by that share's callbacks or, for WeChat, by a
 * delayed handler message. Activity results are forwarded to UMShareAPI, and onDestroy releases
 * it.
 */
package com.rensatro.took;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.rensatro.took.dialog.ShareActionSheetDialog;
import com.rensatro.took.friendcircle.FriendCircleHelper;
import com.rensatro.took.model.ShareInfo;
import com.rensatro.took.model.XMessageShareInfo;
import com.rensatro.took.util.ShareInfoFactory.ShareCallback;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.framework.core.BaseActivity;
import com.framework.core.BaseScreen;
import com.framework.core.ToastUtil;
import com.garbenor.utils.CommonUtils;

public class ShareController extends BaseScreen<BaseActivity> implements ShareCallback{

	private ShareActionSheetDialog shareDialog;

	private ShareInfo shareInfo;
	
	@Override
	protected void onAttach(BaseActivity baseActivity) {
		super.onAttach(baseActivity);
		// Without this screen, the SHARE_TO_FRIENDS pushed for target 1 would have no listener, and the
		// friend picker would never open.
		baseActivity.registerPlugin(new ShareToFriendsController());
		shareDialog = new ShareActionSheetDialog(activity).setListener(this);
	}
	
	@Override
    protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
        super.onActivityResult2(requestCode, resultCode, data);
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }
	

	public void showShareMenu(ShareInfo shareInfo) {
		// Kept until the next call, so any later choice from the sheet uses the most recent
		// ShareInfo.
		this.shareInfo = shareInfo;
		shareDialog.show();
	}

	@Override
    public void onResult2(int target) {
        // A choice made before showShareMenu has set shareInfo is ignored.
        if (shareInfo != null) {
            if (target == 0) {
                if (shareInfo.getFCShareInfo() != null) {
                    FriendCircleHelper.startPublishMood(activity, shareInfo.getFCShareInfo());
                }
            } else if (target == 1) {
				if (shareInfo.getXMessageShareInfo() != null) {
					XMessageShareInfo info = shareInfo.getXMessageShareInfo();
					activity.pushEvent(EventIds.SHARE_TO_FRIENDS, info);
				}
			} else if (target == 7){
				CommonUtils.copyToClipboard(activity, shareInfo.getUrl());
				ToastUtil.getInstance(activity).show(R.string.url_copy_toast);
			}else {
                SHARE_MEDIA shareMedia = null;
                // Targets map to platforms as follows: 2 WeChat moments, 3 WeChat chat, 4 QQ, 5
                // Qzone, 6 Sina.
                if (target == 3)
                    shareMedia = SHARE_MEDIA.WEIXIN;
                else if (target == 2)
                    shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                else if (target == 4)
                    shareMedia = SHARE_MEDIA.QQ;
                else if (target == 5)
                    shareMedia = SHARE_MEDIA.QZONE;
                else if (target == 6)
                    shareMedia = SHARE_MEDIA.SINA;

                UMWeb web = new UMWeb(shareInfo.getUrl());
                // isEmpty also covers null, so a missing title falls back to the app name.
                web.setTitle(TextUtils.isEmpty(shareInfo.getTitle()) ? activity.getString(R.string.app_name) : shareInfo.getTitle());
                // The thumbnail is a non-empty image URL if there is one, else a non-zero resource
                // id, else the launcher icon. For example, an empty URL and id 0 give the launcher
                // icon.
                UMImage image = !TextUtils.isEmpty(shareInfo.getImageUrl()) ? new UMImage(activity, shareInfo.getImageUrl()) :
                        shareInfo.getImageResId() != 0 ? new UMImage(activity, shareInfo.getImageResId())
                        : new UMImage(activity, R.mipmap.ic_launcher);
                web.setThumb(image);
                web.setDescription(shareInfo.getDescription());
                new ShareAction(activity).withMedia(web)
                        .setPlatform(shareMedia)
                        .setCallback(shareListener)
                        .share();
            }
        }
    }

	private UMShareListener shareListener = new UMShareListener() {

		@Override
		public void onStart(SHARE_MEDIA platform) {
			// WeChat may not report back, so the progress dialog is closed after a delay
			if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE)
				shareHandler.sendEmptyMessageDelayed(0, 5000);
			activity.showProgressDialog();
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			activity.dismissProgressDialog();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			activity.dismissProgressDialog();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			activity.dismissProgressDialog();
		}

	};

	/**
	 * Built during construction without a Looper argument, so it uses the looper of the thread
	 * that constructs this controller.
	 */
	private Handler shareHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			activity.dismissProgressDialog();
			return true;
		}
	});

	@Override
    protected void onDestroy() {
        super.onDestroy();
        shareDialog = null;
        UMShareAPI.get(activity).release();
    }
}
