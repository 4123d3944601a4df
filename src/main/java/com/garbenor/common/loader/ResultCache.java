/*
 * Pluggable storage for loaded results, keyed by item.
 */
package com.garbenor.common.loader;

public interface ResultCache<Item, Result> {
	
	public void put(Item item,Result result);
	
	public Result get(Item item);
	
	public void clear();
}
