/*
 * A group chat keeps its members in an insertion-ordered map keyed by user id. Every member method
 * locks the group, and getMembers returns a copy, so callers can iterate it while members are
 * added or removed.
 */
package com.garbenor.im.data.contacts;

import com.framework.core.IdentifiedObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A group chat with its members.
 */
public class ImGroup extends IdentifiedObject {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Map<String, ImGroupMember> members = new LinkedHashMap<String, ImGroupMember>();

	public ImGroup(String id, String name) {
		super(id);
		this.name = name;
	}

	public String getName() {
		// Falls back to the id when the group was built with a null name.
		return name == null ? getId() : name;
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
		// A member whose id is already present replaces the old entry but keeps its place in the
		// order.
		members.put(member.getId(), member);
	}

	public synchronized void removeMember(String userId) {
		members.remove(userId);
	}
}
