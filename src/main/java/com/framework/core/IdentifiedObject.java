/*
 * Serializable base object whose equality and hash follow a string id, falling back to object
 * identity while the id is null.
 */
package com.framework.core;

import com.garbenor.utils.IdField;
import java.io.Serializable;

@IdField(name = "id")
public class IdentifiedObject implements Serializable {

	private static final long serialVersionUID = 1L;
	
	protected String mId;

	public IdentifiedObject(String id) {
		mId = id;
	}

	@Override
	public boolean equals(Object o) {
		return o == this
				|| (o != null && this.getClass().isInstance(o) && getId() != null && getId()
						.equals(((IdentifiedObject) o).getId()));
	}

	@Override
	public int hashCode() {
		String id = getId();
		if (id == null) {
			return super.hashCode();
		}
		return id.hashCode();
	}

	public String getId() {
		return mId;
	}

	/**
	 * Changing the id changes hashCode, so the id should not change while the object sits in a
	 * hash set or map.
	 */
	public void setId(String id) {
		mId = id;
	}

}
