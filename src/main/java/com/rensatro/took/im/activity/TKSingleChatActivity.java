/*
 * Customises one-to-one chat with picture, camera and video entries in the input panel, a
 * multi-image picker, a settings button and a profile link. onCreate treats the chat as a system
 * chat based on the length of chatUserId. That flag hides the input, skips the title button and
 * blocks opening profiles. Images chosen in the picker return through onActivityResult under
 * request code 273 and are sent one by one.
 */
package com.rensatro.took.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatro.took.R;
import com.rensatro.took.activity.UserDetailsActivity;
import com.rensatro.took.media_picker.MediaPickerActivity;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.framework.core.BaseActivity;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.IMManager;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.im.video.VideoChatItem;
import com.garbenor.im.ui.ChatConfig;
import com.garbenor.im.ui.ChatExtensionItem;
import com.garbenor.im.ui.simpleimpl.SingleChatActivity;

import java.util.ArrayList;

public class TKSingleChatActivity extends SingleChatActivity {

  private boolean isSystemChat;

  @Override
  protected void onInitAttribute(BaseActivity.ScreenParams attribute) {
    super.onInitAttribute(attribute);
    attribute.layoutId = R.layout.activity_single_chat;
  }

  @Override
  protected void onInitMoreItems() {
    // These entries are added before super.onInitMoreItems() runs.
    editView.addExtension(new ChatExtensionItem(getString(R.string.picture), R.mipmap.chat_more_pic, 2));
    editView.addExtension(new ChatExtensionItem(getString(R.string.photograph), R.mipmap.chat_more_camera, 3));
    editView.addExtension(new VideoChatItem(getString(R.string.screen), R.mipmap.chat_more_video));
    super.onInitMoreItems();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // An id of exactly three characters marks a system chat; an id of any other length, for
    // example six characters, counts as an ordinary user.
    isSystemChat = chatUserId.length() == 3;
    if (isSystemChat) {
      editView.setVisibility(View.GONE);
    } else {
      // Only ordinary chats get the user-info button that onTitleRightButtonClicked answers.
      addImageButtonInTitleRight(R.mipmap.icon_chat_user_info);
    }
    DisplayManager.getInstance().getPerson(chatUserId, true);
    DisplayManager.getInstance().getPerson(IMManager.getCurrentUser(), true);
  }

  @Override
  protected void onTitleRightButtonClicked(View v) {
    super.onTitleRightButtonClicked(v);

    // Opens chat settings for the peer, passed under the key user_id.
    Intent intent = new Intent(this, ChatSettingActivity.class);
    intent.putExtra("user_id", chatUserId);
    startActivity(intent);
  }

  @Override
  public void launchPictureChoose(boolean preview) {
    // When the multi-image flag is off, the base class's own picker is used.
    if (ChatConfig.useMultiImagePicker) {
      BoxingConfig config = new BoxingConfig(BoxingConfig.Mode.MULTI_IMG)
          .needCamera(R.mipmap.icon_camera).withMaxCount(5).withMediaPlaceHolderRes(R.mipmap.default_pic);
      // Allows up to five images with a camera tile; 273 must match the check in onActivityResult.
      Boxing.of(config).withIntent(this, MediaPickerActivity.class).start(this, 273);
    } else {
      super.launchPictureChoose(preview);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 273 is the request code of the media picker started in choosePhoto
    if (requestCode == 273) {
      if (resultCode == RESULT_OK) {
        ArrayList<BaseMedia> medias = Boxing.getResult(data);
        if (medias != null) {
          // Each chosen image is sent as its own picture message, in list order.
          for (BaseMedia media : medias) {
            sendPicture(media.getPath(), media.a());
          }
        }
      }
    }
  }

  @Override
  protected void openUserProfile(ChatMessage chatMsg) {
    // Tapping your own messages, or any message in a system chat, opens nothing.
    if (!chatMsg.isFromSelf() && !isSystemChat) {
      Intent intent = new Intent(this, UserDetailsActivity.class);
      intent.putExtra("ID", chatMsg.getUserId());
      intent.putExtra("NAME", chatMsg.getUserName());
      intent.putExtra("IS_FROM_FRIEND_LIST", true);
      startActivity(intent);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The input view is released after the base teardown.
    editView.release();
  }
}
