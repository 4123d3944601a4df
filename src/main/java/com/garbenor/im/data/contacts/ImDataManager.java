/*
 * Holds the current user's friends and groups in insertion-ordered maps keyed by id, each map
 * guarded by its own lock. The constructor registers event runners that remove friends, groups or
 * group members when asked, and each removal is announced. setFriends replaces the whole friend
 * list (IMSystem passes it the roster after login). Readers get copies, so they can iterate while
 * changes go on.
 */
package com.garbenor.im.data.contacts;

import com.framework.core.EventBase;
import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.framework.core.Request;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The current user's friends and groups, and the requests that change them. Each change is
 * announced: FRIEND_LIST_CHANGED and GROUP_LIST_CHANGED carry the new list, GROUPS_CHANGED,
 * GROUP_QUIT and GROUP_DELETE the group id.
 */
public class ImDataManager {

	public static final int FRIEND_LIST_CHANGED = EventCodes.nextEventCode();
	public static final int GROUP_LIST_CHANGED = EventCodes.nextEventCode();
	public static final int GROUPS_CHANGED = EventCodes.nextEventCode();
	public static final int GROUP_NAME_CHANGED = EventCodes.nextEventCode();
	public static final int GROUP_QUIT = EventCodes.nextEventCode();
	public static final int GROUP_DELETE = EventCodes.nextEventCode();
	public static final int DELETE_FRIEND = EventCodes.nextEventCode();
	public static final int DELETE_GROUP = EventCodes.nextEventCode();
	public static final int QUIT_GROUP = EventCodes.nextEventCode();
	public static final int DELETE_GROUP_MEMBERS = EventCodes.nextEventCode();
	public static final int HANDLE_FRIEND_ASK = EventCodes.nextEventCode();

	private static final ImDataManager instance = new ImDataManager();

	public static ImDataManager getInstance() {
		return instance;
	}

	private final Map<String, ImGroupMember> friends = new LinkedHashMap<String, ImGroupMember>();
	private final Map<String, ImGroup> groups = new LinkedHashMap<String, ImGroup>();
	private final EventManager eventManager = EventManager.getInstance();

	/**
	 * The runners are registered when the single instance is built during class initialization, so
	 * they are in place as soon as this class is first used.
	 */
	private ImDataManager() {
		eventManager.registerEventRunner(DELETE_FRIEND, new EventBase.EventRunnable() {
			@Override
			public void run(Request request) {
				synchronized (friends) {
					// Param 0 is the friend id. An unknown id removes nothing, but
					// FRIEND_LIST_CHANGED is still sent.
					friends.remove((String) request.getParam(0));
				}
				// The list is copied after the lock is released, so it may already include changes
				// made after this removal.
				eventManager.sendEvent(FRIEND_LIST_CHANGED, getFriends());
			}
		});
		// One runner serves both DELETE_GROUP and QUIT_GROUP, and the request's code tells them
		// apart: GROUP_DELETE or GROUP_QUIT goes out with the id first, then GROUP_LIST_CHANGED
		// with the new list.
		EventBase.EventRunnable leave = new EventBase.EventRunnable() {
			@Override
			public void run(Request request) {
				String groupId = (String) request.getParam(0);
				synchronized (groups) {
					groups.remove(groupId);
				}
				eventManager.sendEvent(request.getNumericCode() == DELETE_GROUP ? GROUP_DELETE : GROUP_QUIT, groupId);
				eventManager.sendEvent(GROUP_LIST_CHANGED, getGroups());
			}
		};
		eventManager.registerEventRunner(DELETE_GROUP, leave);
		eventManager.registerEventRunner(QUIT_GROUP, leave);
		eventManager.registerEventRunner(DELETE_GROUP_MEMBERS, new EventBase.EventRunnable() {
			@Override
			public void run(Request request) {
				String groupId = (String) request.getParam(0);
				// Param 1 is a collection of member ids. For an unknown group nothing is removed
				// and no event goes out; unknown member ids are skipped.
				ImGroup group = getGroup(groupId);
				if (group != null) {
					for (Object id : (Collection<?>) request.getParam(1)) {
						group.removeMember((String) id);
					}
					eventManager.sendEvent(GROUPS_CHANGED, groupId);
				}
			}
		});
	}

	/** Replaces the friend list, e.g. with the IM roster after login. */
	public void setFriends(Collection<ImGroupMember> list) {
		// The list is cleared and refilled under one lock, so a reader never sees it half built.
		// When two members share an id, the later one wins but keeps the place of the first.
		synchronized (friends) {
			friends.clear();
			for (ImGroupMember m : list) {
				friends.put(m.getId(), m);
			}
		}
		eventManager.sendEvent(FRIEND_LIST_CHANGED, getFriends());
	}

	public Collection<ImGroupMember> getFriends() {
		synchronized (friends) {
			return new ArrayList<ImGroupMember>(friends.values());
		}
	}

	public Collection<ImGroup> getGroups() {
		synchronized (groups) {
			return new ArrayList<ImGroup>(groups.values());
		}
	}

	public ImGroup getGroup(String groupId) {
		synchronized (groups) {
			return groups.get(groupId);
		}
	}
}
