/*
 * Plain public-field holder of pic, title, lecturer, date and url strings.
 */
package com.rensatro.took.model;

public class OnlineVideo {

	public String pic;
	public String title;
	public String lecturer;
	public String date;
	public String url;
}
