/*
 * Base list adapter for address-book rows. It inflates one shared row layout and wires its child
 * views into a ViewHolder. It stores the row's item as the tag of the avatar and the checkbox,
 * both of which use this adapter as click listener. It shows or hides the checkbox according to
 * the checkable flag. The three overridden hooks only cast the generic holder to ViewHolder and
 * delegate, so subclasses override bindViews, bindTag or updateCheckState. Selection itself is not
 * stored here; it is read from the SelectionChecker that the owner supplies.
 */
package com.garbenor.im.ui.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.im.ui.simpleimpl.SimpleListAdapter;
import com.garbenor.library.R;

public abstract class AddressBookAdapter<E> extends SimpleListAdapter{

    /**
     * Read for each row only while checkable is true. While it is null, visible checkboxes keep
     * whatever selected state their recycled view already had.
     */
    protected SelectionChecker checker;
    protected boolean checkable;
    
    public AddressBookAdapter(Context context) {
        super(context);
    }

    public void setChecker(SelectionChecker checker) {
        this.checker = checker;
    }
    
    public void setCheckable(boolean check) {
        checkable = check;
        // Redraws the existing rows so checkbox visibility follows the new flag at once.
        notifyDataSetChanged();
    }

    @Override
    protected View createItemView() {
        return LayoutInflater.from(context).inflate(R.layout.xlibrary_adapter_adb, null);
    }

    @Override
    protected ViewHolder onCreateViewHolder() {
        return new ViewHolder();
    }

    @SuppressWarnings("unchecked")
   	@Override
    protected void bindHolder(SimpleViewHolder holder,View view){
		bindViews((ViewHolder )holder, view);
    }
    
   	@SuppressWarnings("unchecked")
	@Override
    protected void setHolderTag(SimpleViewHolder holder,Object obj){
		bindTag((ViewHolder )holder, obj);
    }
    
    @SuppressWarnings("unchecked")
	@Override
    protected void bindItem(SimpleViewHolder holder,Object obj,int position){
		updateCheckState((ViewHolder )holder, (E)obj, position);
    }
    
    protected void bindViews(ViewHolder holder, View view) {
        holder.background = view.findViewById(R.id.viewBackground);
        holder.checkBox = (ImageView) view.findViewById(R.id.ivCheck);
        holder.avatar = (ImageView) view.findViewById(R.id.ivAvatar);
        holder.nameView = (TextView) view.findViewById(R.id.tvName);
        holder.numberView = (TextView) view.findViewById(R.id.tvNumber);
        holder.detailView = (TextView) view.findViewById(R.id.tvDetail);
        // The avatar is assumed to be in the layout and is used without a null check, unlike the
        // checkbox and the detail view.
        holder.avatar.setOnClickListener(this);
        
        if (holder.detailView != null) {
            holder.detailView.setVisibility(View.GONE);
        }
        if (holder.checkBox != null) {
            holder.checkBox.setOnClickListener(this);
            // In a ListView a focusable child takes focus from its row and blocks the row's item
            // clicks.
            holder.checkBox.setFocusable(false);
        }
    }
    
    protected void bindTag(ViewHolder holder, Object item) {
        holder.avatar.setTag(item);
        if (holder.checkBox != null) {
            holder.checkBox.setTag(item);
        }
    }
    
    protected void updateCheckState(ViewHolder holder, E item, int position) {
        if (holder.checkBox != null) {
            if (checkable) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (checker != null) {
                    holder.checkBox.setSelected(checker.isSelected(item));
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
    }

    protected static class ViewHolder extends SimpleViewHolder {
        public View background;
        public ImageView checkBox;
        public ImageView avatar;
        public TextView nameView;
        public TextView numberView;
        public TextView detailView;
    }

}
