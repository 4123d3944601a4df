package com.garbenor.im.data.contacts;

import java.io.Serializable;

/**
 * A contact: a friend, or a member of a group with a role ("1" for the owner).
 */
public class ImGroupMember implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String name;
	private String role;

	public ImGroupMember(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	/** The name, or the id when there is none. */
	public String getName() {
		return name == null ? id : name;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
