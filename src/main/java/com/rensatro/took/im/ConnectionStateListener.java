/*
 * Forwards every IM connection change to the event bus as IM_CONNECTION_CHANGED, with the new
 * state boxed as a Boolean.
 */
package com.rensatro.took.im;

import com.rensatro.took.EventIds;
import com.framework.core.EventManager;
import com.garbenor.im.IMSystem;

public class ConnectionStateListener implements IMSystem.OnConnectionChangedListener{

	@Override
	public void onConnectionChanged(boolean connect) {
		EventManager.getInstance().sendEvent(EventIds.IM_CONNECTION_CHANGED, new Object[]{Boolean.valueOf(connect)});
	}

}
