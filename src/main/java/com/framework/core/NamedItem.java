package com.framework.core;

/**
 * An item known by its id (for files, the path) with a display name; equal ids make equal items.
 */
public class NamedItem extends IdentifiedObject {

	private static final long serialVersionUID = 1L;

	protected String mName;

	public NamedItem(String id) {
		this(id, null);
	}

	public NamedItem(String id, String name) {
		super(id);
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
}
