/*
 * Plain public-field holder of merchant fields; only role is numeric.
 */
package com.rensatro.took.model;

public class Merchant {

	public String logo;
	public String name;
	public String url;
	public String lev;
	public String lot_id;
	public String wid;
	public int role;
}
