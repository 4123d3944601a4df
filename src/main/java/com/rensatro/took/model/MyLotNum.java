/*
 * Plain holder whose codes list starts empty and is typed as Num through JsonClass. Num is a
 * nested record of yb, code, name and a win flag.
 */
package com.rensatro.took.model;

import com.garbenor.utils.JsonClass;

import java.util.ArrayList;
import java.util.List;

public class MyLotNum {
	
	@JsonClass(value = Num.class)
	public List<Num> codes = new ArrayList<Num>();
	
	public int times;
	
	public boolean is_lucky;
	public boolean is_try;
	public String order_min_yb;
	public String share_img;
	public String share_txt;
	public String share_url;

	public static class Num {
		public String yb;
		public String code;
		public String name;
		public boolean win;
	}
}
