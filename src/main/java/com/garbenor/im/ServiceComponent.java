/*
 * IM component that is given an Android Service of type T through attach and released through
 * detach.
 */
package com.garbenor.im;

import android.app.Service;

public interface ServiceComponent<T extends Service> extends IMComponent{

	public void attach(T service);
	
	public void detach();
}
