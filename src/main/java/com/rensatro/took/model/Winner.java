/*
 * Plain public-field holder of yb, code, id, name and thumb_pic strings.
 */
package com.rensatro.took.model;

public class Winner {

	public String yb;
	public String code;
	
	public String id;
	public String name;
	public String thumb_pic;
}
