package com.garbenor.core.http;

/**
 * Paging state of a list reply: the offset of the next page and whether there is one.
 */
public interface PagedResult {

	String getOffset();

	boolean hasMore();
}
