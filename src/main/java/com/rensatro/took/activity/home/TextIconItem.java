/*
 * Holds a drawable resource id and a string resource id for one icon row.
 */
package com.rensatro.took.activity.home;

public class TextIconItem {

	public int drawableRes;
	
	public int label;
	
	public TextIconItem(int drawableRes,int label){
		this.drawableRes = drawableRes;
		this.label = label;
	}
}
