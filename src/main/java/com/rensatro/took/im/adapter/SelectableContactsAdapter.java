/*
 * Lists contacts with avatar, name, id and an optional checkbox, and keeps the set of checked
 * users. The SimpleListAdapter callbacks are forwarded to typed protected hooks, so subclasses can
 * change one step of building or binding a row. Checkbox changes arrive in onCheckedChanged, which
 * reads the user from the checkbox tag and updates selectedUsers. It tells the
 * OnItemSelectListener only when membership really changes.
 */
package com.rensatro.took.im.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.model.UserInfo;
import com.garbenor.adapter.SectionedListAdapter;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.im.ui.simpleimpl.SimpleListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectableContactsAdapter extends SimpleListAdapter implements
	CompoundButton.OnCheckedChangeListener, SectionedListAdapter.SectionedAdapter {

  /**
   * Toggled by setSelectable. selectedUsers is kept across toggles, so switching selection back on
   * shows the earlier checks again.
   */
  private boolean selectable;
  /**
   * Membership is tested with UserInfo's equals through contains and remove.
   */
  private List<UserInfo> selectedUsers = new ArrayList<>();
  private OnItemSelectListener itemSelectListener;

  public SelectableContactsAdapter(Context context) {
	super(context);
  }

  public void setOnItemSelectListener(OnItemSelectListener listener) {
	itemSelectListener = listener;
  }

  public void setSelectable(boolean selectable) {
	this.selectable = selectable;
	notifyDataSetChanged();
  }

  @Override
  protected View createItemView() {
	// Inflated with a null parent, so the root's layout attributes in the XML are not applied.
	return LayoutInflater.from(context).inflate(R.layout.adapter_contacts, null);
  }

  @Override
  protected SimpleViewHolder onCreateViewHolder() {
	return createHolder();
  }

  protected ContactViewHolder createHolder() {
	return new ContactViewHolder();
  }

  @Override
  protected void bindHolder(SimpleViewHolder holder, View convertView) {
	bindHolderView((ContactViewHolder) holder, convertView);
  }

  @Override
  protected void setHolderTag(SimpleViewHolder holder, Object item) {
	bindTag((ContactViewHolder) holder, item);
  }

  @Override
  protected void bindItem(SimpleViewHolder holder, Object item, int position) {
	bindUser((ContactViewHolder) holder, (UserInfo) item, position);
  }


  protected void bindHolderView(ContactViewHolder holder, View convertView) {
	holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
	holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
	holder.idView = (TextView) convertView.findViewById(R.id.tv_id);
	holder.checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.cb_select);

	// Each checkbox gets this adapter as its listener once, when the holder is created; the tag
	// set in bindTag tells the listener which user changed.
	holder.checkBox.setOnCheckedChangeListener(this);

  }

  protected void bindTag(ContactViewHolder holder, Object item) {
	holder.checkBox.setTag(item);
  }

  protected void bindUser(ContactViewHolder holder, UserInfo userInfo, int position) {

	DisplayManager.getInstance().displayImage(holder.avatar, userInfo.getId());
	holder.nameView.setText(userInfo.getName());
	// Sex 1 shows the man icon; any other value shows the woman icon.
	if (userInfo.sex == 1) {
	  holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_gender_man, 0);
	} else {
	  holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_gender_woman, 0);
	}
	holder.idView.setText(String.valueOf("ID：" + userInfo.getId()));

	if (selectable) {
	  holder.checkBox.setVisibility(View.VISIBLE);
	  // setChecked here also fires onCheckedChanged. If the tag already holds this user, the state
	  // matches selectedUsers and the callback changes nothing.
	  holder.checkBox.setChecked(selectedUsers.contains(userInfo));
	} else {
	  // INVISIBLE keeps the checkbox's space, so rows line up whether or not selection is on; the
	  // checked state is left as it was.
	  holder.checkBox.setVisibility(View.INVISIBLE);
	}

  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	UserInfo userInfo = (UserInfo) buttonView.getTag();
	if (isChecked) {
	  // Repeated checks are ignored, so the listener hears once per real add or removal.
	  if (!selectedUsers.contains(userInfo)) {
		selectedUsers.add(userInfo);
		if (itemSelectListener != null) {
		  itemSelectListener.onItemSelected(true, userInfo);
		}
	  }
	} else {
	  if (selectedUsers.contains(userInfo)) {
		selectedUsers.remove(userInfo);
		if (itemSelectListener != null) {
		  itemSelectListener.onItemSelected(false, userInfo);
		}
	  }
	}
  }

  @Override
  public String getSectionTitle(int position) {
	return ((UserInfo) getItem(position)).getName();
  }

  @Override
  public boolean isHeader(int position) {
	// No row is ever reported as a header.
	return false;
  }

  static class ContactViewHolder extends SimpleViewHolder {

	ImageView avatar;
	TextView nameView;
	TextView idView;
	AppCompatCheckBox checkBox;
  }

  /**
   * isSelected is true on add and false on removal, and obj is the UserInfo taken from the
   * checkbox tag.
   */
  public interface OnItemSelectListener {

	void onItemSelected(boolean isSelected, Object obj);
  }
}
