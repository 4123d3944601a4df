/*
 * Plain holder whose lot field is parsed as a LotIndex through its JsonClass annotation.
 */
package com.rensatro.took.model;

import com.garbenor.utils.JsonClass;

public class HomeData {

	@JsonClass(value=LotIndex.class)
	public LotIndex lot;
	public int role;
	public String lev;
	public int is_allowed;
	public String redPaperUrl;
	public String shopUrl;
	public String tkShopUrl;
}
