package com.garbenor.im.data.contacts;

import com.framework.core.Person;

/**
 * A contact: a friend, or a member of a group with a role ("1" for the owner).
 */
public class ImGroupMember extends Person {

	private static final long serialVersionUID = 1L;

	private String role;

	public ImGroupMember(String id, String name) {
		super(id);
		setName(name);
	}

	/** The name, or the id when there is none. */
	@Override
	public String getName() {
		return mName == null ? getId() : mName;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
