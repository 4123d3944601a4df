package com.garbenor.common.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

public class AlertDialogFactory implements MenuDialog.DialogFactory{
	
	private CharSequence title;
	
	
	public AlertDialogFactory(CharSequence title) {
		super();
		this.title = title;
	}


	@Override
	public Dialog create(Context context, final List<MenuItem2> items,final MenuItemListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		MenuAdapter adapter = new MenuAdapter(context);
		adapter.addAll(items);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(listener != null && which >= 0 && which < items.size()){
					// The adapter was filled from items in the same order, so which indexes items
					// directly; the appended footer row falls past the end and is ignored.
					listener.onItemClick((Dialog)dialog, items.get(which));
				}
			}
		});
		// Without a title the dialog shows only the list.
		if(title != null){
			builder.setTitle(title);
		}
		return builder.create();
	}

}
