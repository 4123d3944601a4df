/*
 * Plain public-field holder; LotIndex keeps a list of these in prizes.
 */
package com.rensatro.took.model;

public class AwardsInfo {

	public int lev;
	public String name;
	public String yb;
	public int num;

	public boolean is_open;
	public String codes;

	public long open_time;

}
