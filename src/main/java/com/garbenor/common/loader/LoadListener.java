/*
 * Lets observers learn when a holder starts loading an item or is cancelled.
 */
package com.garbenor.common.loader;

public interface LoadListener<Holder,Item> {
	
	public void onLoadCancel(Holder holder);
	
	public void onLoadStart(Holder holder,Item item);
}
