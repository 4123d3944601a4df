package com.garbenor.im.ui;

/**
 * A "more" panel item identified by its type, which the screen handles on click.
 */
public class ChatExtensionItem extends ChatExtension {

	private final int type;

	public ChatExtensionItem(String name, int icon, int type) {
		super(name, icon);
		this.type = type;
	}

	@Override
	public int getType() {
		return type;
	}
}
