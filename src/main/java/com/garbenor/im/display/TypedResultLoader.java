/*
 * Result cache that stores nothing itself: get reads through DisplayManager.getOrLoad for the
 * fixed type without requesting, while put and clear do nothing.
 */
package com.garbenor.im.display;

import com.garbenor.common.loader.ResultCache;

public class TypedResultLoader<Result> implements ResultCache<String, Result>{

	private int type;
	
	public TypedResultLoader(int type) {
		this.type = type;
	}

	@Override
	public void put(String key, Result value) {
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Result get(String key) {
		return (Result) DisplayManager.getInstance().getOrLoad(key, type, false);
	}

	@Override
	public void clear() {
		
	}
}
