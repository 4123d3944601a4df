/*
 * Image displayer that, once a Person is loaded, passes its picture URL and the avatar_user
 * drawable to AppContext.loadImage.
 */
package com.garbenor.im.display;

import android.widget.ImageView;

import com.framework.core.AppContext;
import com.framework.core.Person;
import com.garbenor.library.R;

public class AvatarLoader extends ImageLoader2<Person>{

	@Override
	public void onLoaded(ImageView iv, String url, Person t) {
		AppContext.loadImage(iv, t.getPicUrl(), R.drawable.avatar_user);
	}
}
