/*
 * Registers both location providers with the message adapter, one for received and one for
 * self-sent messages, so each side renders through the same layout.
 */
package com.rensatro.took.im.msgview.location;

import com.garbenor.im.location.LocationPlugin;
import com.garbenor.im.ui.MessageAdapter;

public class LocationModule extends LocationPlugin {
    
    public LocationModule() {
	}

	@Override
	public void initAdapter(final MessageAdapter adapter) {
		adapter.addViewProvider(new LocationMessageProvider());
        adapter.addViewProvider(new SelfLocationMessageProvider());
    }
}
