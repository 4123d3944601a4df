/*
 * Sorts ChatMessage objects by send time, latest first.
 */
package com.rensatro.took.im;

import com.garbenor.im.ChatMessage;

import java.util.Comparator;

public class SendTimeComparator implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareSendTime((ChatMessage)lhs, (ChatMessage)rhs);
	}

	// Newest messages first
	public int compareSendTime(ChatMessage lhs, ChatMessage rhs) {
		// Example: times 200 and 100 return -1, so 200 sorts first; equal times return 0.
		return lhs.getSendTime() > rhs.getSendTime() ? -1 : (lhs.getSendTime() < rhs
				.getSendTime() ? 1 : 0);
	}
}
