/*
 * Coordinates the soft keyboard for editText with panel views registered through addItem, so that
 * a panel and the keyboard don't stay open together. Each registered view is wrapped in an
 * EditPanelItem, which starts expanded and animates its height with a Scroller by posting itself
 * repeatedly on this view. The keepOpen flag marks that the keyboard was asked for: focusInput
 * sets it, resetFlagTask clears it 100 ms after hideKeyboard, and a panel animation step that
 * finds its item expanded clears it. Delayed tasks are matched by timing: the keyboard waits 200
 * ms for a panel to collapse, and a deferred panel expand waits 200 ms and runs only if keepOpen
 * is then false.
 */
package com.garbenor.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class BaseEditView extends FrameLayout{

	protected EditText editText;
	protected InputMethodManager inputMethodManager;
	
	protected boolean keepOpen;
	
	protected List<EditPanelItem> items = new ArrayList<EditPanelItem>();
	
	public BaseEditView(Context context) {
		super(context);
		initInputMethod();
	}

	public BaseEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInputMethod();
	}
	
	private void initInputMethod(){
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Pending animation steps, deferred expands and keyboard shows are removed so none run
		// after detach.
		for(EditPanelItem editPanelItem : items){
			removeCallbacks(editPanelItem);
			removeCallbacks(editPanelItem.collapseTask);
		}
		removeCallbacks(showKeyboardTask);
	}
	
	public void clearItems(){
		for(EditPanelItem editPanelItem : items){
			// Only animation steps are removed here; a pending collapseTask of a dropped item can
			// still fire.
			removeCallbacks(editPanelItem);
		}
		items.clear();
	}
	
	public void addItem(View view){
		items.add(new EditPanelItem(view));
	}
	
	public void hideKeyboard(){
		removeCallbacks(showKeyboardTask);
		// Turning off touch focus before clearing focus keeps a tap from reopening the keyboard at
		// once.
		editText.setFocusableInTouchMode(false);
		editText.clearFocus();
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		// keepOpen stays true for 100 ms, so a toggleItem right after still sees the keyboard as
		// open.
		postDelayed(resetFlagTask, 100);
	}
	
	public void focusInput(){
		boolean needWait = false;
		keepOpen = true;
		removeCallbacks(resetFlagTask);
		
		// Stops at the first expanded panel: it is collapsed with an animation and the keyboard is
		// shown 200 ms later; panels before it only lose their pending deferred expand.
		for(EditPanelItem editPanelItem : items){
			if(editPanelItem.expanded){
				editPanelItem.collapse(true);
				postDelayed(showKeyboardTask, 200);
				needWait = true;
				break;
			}else{
				removeCallbacks(editPanelItem.collapseTask);
			}
		}
		if(!needWait){
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			inputMethodManager.showSoftInput(editText, 0);
		}
	}
	
	public void setItemsCollapsed(boolean immmediately){
		for(EditPanelItem editPanelItem : items){
			editPanelItem.collapse(immmediately);
		}
	}
	
	public void setItemExpanded(View view,boolean immmediately){
		for(EditPanelItem editPanelItem : items){
			if(editPanelItem.view == view){
				// The flag is inverted: true expands now with an animation, false defers the
				// expand 200 ms through collapseTask.
				editPanelItem.expand(!immmediately);
				break;
			}
		}
	}
	
	public void toggleItem(View target){
		// With the keyboard open, it is hidden and the target's expand is deferred 200 ms;
		// resetFlagTask clears keepOpen at 100 ms, so collapseTask then finds it false and
		// expands.
		if(keepOpen){
			hideKeyboard();
			EditPanelItem item = findItem(target);
			if(item != null){
				item.expand(true);
			}
		}else{
			boolean hasExpandedItem = false;
			// Otherwise other expanded panels collapse with an animation, and the target expands
			// after 200 ms if any did, or at once if none did; the target itself is never
			// collapsed here.
			for(EditPanelItem editPanelItem : items){
				if(editPanelItem.expanded && editPanelItem.view != target){
					editPanelItem.collapse(true);
					hasExpandedItem = true;
				}
			}
			final EditPanelItem onlyOne = findItem(target);
			if(onlyOne != null){
				onlyOne.expand(hasExpandedItem);
			}
		}
	}
	
	private Runnable showKeyboardTask = new Runnable() {
		
		@Override
		public void run() {
			// Skips the keyboard if a panel was expanded again during the 200 ms wait.
			if(!hasExpandedItem()){
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				inputMethodManager.showSoftInput(editText, 0);
			}
		}
	};
	
	private Runnable resetFlagTask = new Runnable() {
		
		@Override
		public void run() {
			keepOpen = false;
		}
	};
	
	protected EditPanelItem findItem(View view){
		for(EditPanelItem editPanelItem : items){
			if(editPanelItem.view == view){
				return editPanelItem;
			}
		}
		return null;
	}
	
	protected boolean isItemExpanded(View view){
		EditPanelItem editPanelItem = findItem(view);
		return editPanelItem == null ? false : editPanelItem.expanded;
	}
	
	protected boolean hasExpandedItem(){
		for(EditPanelItem editPanelItem : items){
			if(editPanelItem.expanded){
				return true;
			}
		}
		return false;
	}
	
	protected class EditPanelItem implements Runnable{
		public final View view;
		public int originalHeight;
		public boolean expanded;
		
		public Scroller scroller = new Scroller(getContext());
		public Runnable collapseTask = new Runnable() {
			
			@Override
			public void run() {
				// Runs 200 ms after expand(true) and expands only when the keyboard has not been
				// requested in between.
				if(!keepOpen){
					expand(false);
				}
			}
		};
		
		public EditPanelItem(View view) {
			super();
			this.view = view;
			// originalHeight is the natural height measured at registration and is the target of
			// every later expand.
			measureView(view);
			originalHeight = view.getMeasuredHeight();
			expanded = true;
		}
		
		public void expand(boolean delay) {
			if(delay){
				postDelayed(collapseTask, 200);
			}else{
				expanded = true;
				// Animates from the current height to originalHeight, e.g. 0 to 240 px gives a
				// scroll distance of 240.
				scroller.startScroll(0, view.getHeight(), 0, originalHeight - view.getHeight());
				post(this);
			}
		}

		public void collapse(boolean immmediately) {
			removeCallbacks(collapseTask);
			if(expanded){
				expanded = false;
				// True animates from the current height down to 0; false sets the height to 0 at
				// once and cancels any running animation step.
				if(immmediately){
					scroller.startScroll(0, view.getHeight(), 0, 0 - view.getHeight());
					post(this);
				}else{
					removeCallbacks(this);
					ViewGroup.LayoutParams lp = view.getLayoutParams();
					lp.height = 0;
					view.setLayoutParams(lp);
				}
			}
		}
		
		@Override
		public void run() {
			// While an expanded panel animates, each step cancels a pending keyboard show, hides
			// the keyboard and clears keepOpen.
			if(expanded){
				removeCallbacks(showKeyboardTask);
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				keepOpen = false;
			}
			// Each frame writes the Scroller's current y as the view height and reposts until the
			// Scroller finishes.
			if(scroller.computeScrollOffset()){
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.height = scroller.getCurrY();
				view.setLayoutParams(lp);
				post(this);
			}
		}

		private void measureView(View child) {
	        ViewGroup.LayoutParams p = child.getLayoutParams();
	        if (p == null) {
	            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        }

	        // Width comes from an unspecified parent spec of size 0; height is exact only for a
	        // positive layout height and otherwise unspecified, so wrap-content panels report
	        // their full content height.
	        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
	        int lpHeight = p.height;
	        int childHeightSpec;
	        if (lpHeight > 0) {
	            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
	        } else {
	            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	        }
	        child.measure(childWidthSpec, childHeightSpec);
	    }
	}
}
