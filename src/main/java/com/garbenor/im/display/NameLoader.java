/*
 * Text displayer that writes a loaded Person's name into the TextView.
 */
package com.garbenor.im.display;

import android.widget.TextView;

import com.framework.core.Person;

public class NameLoader extends TextLoader<Person>{
	@Override
	public void onLoaded(TextView tv, String url, Person result) {
		tv.setText(result.getName());
	}
}
