/*
 * Unbounded HashMap-backed ResultCache; entries stay until clear(), and callers in AsyncLoader
 * synchronize around it.
 */
package com.garbenor.common.loader;

import java.util.HashMap;

public class MapResultCache<Item, Result> implements ResultCache<Item, Result>{
	
	private HashMap<Item, Result> map = new HashMap<Item, Result>();

	@Override
	public void put(Item item, Result result) {
		map.put(item, result);
	}

	@Override
	public Result get(Item item) {
		return map.get(item);
	}

	@Override
	public void clear() {
		map.clear();
	}

}
