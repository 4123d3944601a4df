package com.garbenor.im.data.contacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A group chat with its members.
 */
public class ImGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String name;
	private final Map<String, ImGroupMember> members = new LinkedHashMap<String, ImGroupMember>();

	public ImGroup(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name == null ? id : name;
	}

	public synchronized Collection<ImGroupMember> getMembers() {
		return new ArrayList<ImGroupMember>(members.values());
	}

	public synchronized int getMemberCount() {
		return members.size();
	}

	public synchronized boolean hasMember(String userId) {
		return members.containsKey(userId);
	}

	/** The member's role, null for one who is not in the group. */
	public synchronized String getMemberRole(String userId) {
		ImGroupMember m = members.get(userId);
		return m == null ? null : m.getRole();
	}

	public synchronized void addMember(ImGroupMember member) {
		members.put(member.getId(), member);
	}

	public synchronized void removeMember(String userId) {
		members.remove(userId);
	}
}
