/*
 * Renders one row per user when adding friends, with avatar, name, a gender icon and an add
 * button. Every row's add button shares the listener given to the constructor and carries that
 * row's UserInfo as its tag, so the listener can tell which user to add.
 */
package com.rensatro.took.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.model.UserInfo;
import com.garbenor.adapter.ListDataAdapter;

import net.tsz.afinal.a.a.c;

public class AddFriendsAdapter extends ListDataAdapter<UserInfo> {

  private View.OnClickListener clickListener;

  public AddFriendsAdapter(View.OnClickListener cliListener) {
    clickListener = cliListener;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    if (null == view) {
      // Only new rows are inflated; recycled rows reuse the holder kept in their tag.
      view = inflateWithHolder(AddFriendViewHolder.class, view, parent.getContext(), R.layout.adapter_add_friends);
    }
    AddFriendViewHolder holder = (AddFriendViewHolder) view.getTag();
    UserInfo userInfo = getItem(position);
    TKApplication.loadImage(holder.avatar, userInfo.thumb_pic, R.mipmap.default_avatar);
    holder.nameView.setText(userInfo.name);
    // Sex 2 shows the woman icon; any other value, including 0, shows the man icon.
    if (userInfo.sex == 2) {
      holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_gender_woman, 0);
    } else {
      holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_gender_man, 0);
    }
    holder.addView.setTag(userInfo);
    holder.addView.setOnClickListener(clickListener);
    return view;
  }

  private static class AddFriendViewHolder {

    @c(a = R.id.iv_avatar)
    ImageView avatar;

    @c(a = R.id.tv_name)
    TextView nameView;

    @c(a = R.id.tv_add)
    TextView addView;

  }
}
