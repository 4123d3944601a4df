/*
 * Advertisement record, identified by the id given to IdentifiedObject, with public string fields;
 * pos starts at -1 until it is assigned.
 */
package com.rensatro.took.model;

import com.framework.core.IdentifiedObject;

public class Advertisment extends IdentifiedObject {

	private static final long serialVersionUID = 1L;
	
	public Advertisment(String id) {
		super(id);
	}
	
	public String name;
	public String link;
	public String pic;
	public String data_id;
	public String type;
	
	public int pos = -1;
}
