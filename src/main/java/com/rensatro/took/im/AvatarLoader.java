/*
 * An image displayer for Person entries. It shows the default avatar while loading starts, then
 * loads the person's picture URL, again with the default avatar as fallback.
 */
package com.rensatro.took.im;

import android.widget.ImageView;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.framework.core.Person;
import com.garbenor.im.display.ImageLoader2;

public class AvatarLoader extends ImageLoader2<Person>{

	@Override
	public void onLoaded(ImageView view, String text, Person person) {
		TKApplication.loadImage(view, person.getPicUrl(), R.mipmap.default_avatar);
	}

	@Override
	public void onLoadStart(ImageView imageView, String id) {
		imageView.setImageResource(R.mipmap.default_avatar);
	}

}
