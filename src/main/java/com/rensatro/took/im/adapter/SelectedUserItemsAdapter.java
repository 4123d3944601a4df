/*
 * Shows the chosen users as round avatars, followed by one add-user tile at the end. addUser and
 * removeUser change selectedUsers and send the matching RecyclerView notifications. bindItem maps
 * each position either to a user or, for the last position, to the add icon.
 */
package com.rensatro.took.im.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.model.UserInfo;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.utils.CommonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectedUserItemsAdapter extends RecyclerView.Adapter<SelectedUserItemsAdapter.SelectedUserViewHolder> {

  /**
   * Never holds duplicates, because addUser skips users already present.
   */
  private List<UserInfo> selectedUsers = new ArrayList<>();

  @Override
  public void onBindViewHolder(SelectedUserViewHolder holder, int position) {
    bindItem(holder, position);
  }

  @Override
  public SelectedUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemView(parent, viewType);
  }

  /**
   * Every item, including the add tile, is a new CircleImageView; viewType is ignored.
   */
  public SelectedUserViewHolder createItemView(ViewGroup parent, int viewType) {
    return new SelectedUserViewHolder(new CircleImageView(parent.getContext()));
  }

  public void bindItem(SelectedUserViewHolder holder, int pos) {
    // The last item is the "add user" button
    if (pos == getItemCount() - 1) {
      ((ImageView) holder.itemView).setImageResource(R.mipmap.user_add);
    } else {
      UserInfo userInfo = selectedUsers.get(pos);
      DisplayManager.getInstance().displayImage((ImageView) holder.itemView, userInfo.getId());
    }
  }

  @Override
  public int getItemCount() {
    // One extra slot for the add tile. With no users the count is 1 and only the tile shows.
    return selectedUsers.size() + 1;
  }

  public void addUser(UserInfo userInfo) {
    if (!selectedUsers.contains(userInfo)) {
      selectedUsers.add(userInfo);
      notifyItemInserted(selectedUsers.indexOf(userInfo));
      // Example: with two users, a third lands at index 2. The insert is reported at 2, and
      // positions 2 and 3, the new user and the add tile after it, are rebound.
      notifyItemRangeChanged(selectedUsers.indexOf(userInfo), 2);
    }
  }

  public void removeUser(UserInfo userInfo) {
    if (selectedUsers.contains(userInfo)) {
      int position = selectedUsers.indexOf(userInfo);
      selectedUsers.remove(userInfo);
      notifyItemRemoved(position);
      // Example: removing index 1 of three users leaves two. One position, 1, is rebound, and the
      // add tile now sits at 2.
      notifyItemRangeChanged(position, selectedUsers.size() - position);
    }
  }

  public List<UserInfo> getSelectedUsers() {
    // Returns the live list itself, so changes made through it send no adapter notifications.
    return selectedUsers;
  }

  static class SelectedUserViewHolder extends RecyclerView.ViewHolder {

    public SelectedUserViewHolder(View itemView) {
      super(itemView);
      CircleImageView imageView = (CircleImageView) itemView;
      // Each avatar is 40 dp wide, fills the parent's height and is cropped to the centre.
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      imageView.setLayoutParams(new RecyclerView.LayoutParams(CommonUtils.dipToPixel(TKApplication.getInstance(), 40), RecyclerView.LayoutParams.MATCH_PARENT));
    }
  }
}
