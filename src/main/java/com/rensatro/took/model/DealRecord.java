/*
 * Plain public-field holder of name, time and price strings.
 */
package com.rensatro.took.model;

public class DealRecord {

	public String name;
	public String time;
	public String price;
}
