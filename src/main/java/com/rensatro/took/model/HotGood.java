/*
 * Plain public-field holder of url, name, pic, price and id strings.
 */
package com.rensatro.took.model;

public class HotGood {

	public String url;
	public String name;
	public String pic;
	public String price;
	public String id;
}
