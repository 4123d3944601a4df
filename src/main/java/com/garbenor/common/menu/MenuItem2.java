/*
 * One menu entry: an id, flags, and text looked up once from a string resource.
 */
package com.garbenor.common.menu;

import com.framework.core.AppContext;

public class MenuItem2{
	
	private int id;
	private CharSequence text;
	private int flags;

	public MenuItem2(int id, int textId) {
		this(id, textId, 0);
		
	}

	public MenuItem2(int id, int textId, int flags){
		this.id = id;
		// Needs AppContext initialized, since the text is resolved when the item is built.
		this.text = AppContext.getInstance().getString(textId);
		this.flags = flags;
	}

	public CharSequence getText(){
		return text;
	}
}
