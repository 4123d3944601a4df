/*
 * Data record keyed by lot_id. Its luck_user, prizes and lucky_open lists get their element types
 * from JsonClass annotations. The State_ constants are the numbers 0 to 4 for the state field,
 * though nothing here enforces that range. LuckUser is a nested plain record of id, name and
 * thumb_pic.
 */
package com.rensatro.took.model;

import com.framework.core.IdentifiedObject;
import com.garbenor.utils.JsonClass;
import com.garbenor.utils.JsonIdKey;

import java.util.ArrayList;
import java.util.List;

@JsonIdKey(value = "lot_id")
public class LotIndex extends IdentifiedObject {

	public static final int State_Start = 0;
	public static final int State_StartGetNum = 1;
	public static final int State_EndGetNum = 2;
	public static final int State_OpenLot = 3;
	public static final int State_End = 4;
	
	public LotIndex(String id) {
		super(id);
	}
	
	/**
	 * All three lists start empty rather than null, so a record whose lists are never set still
	 * iterates as empty.
	 */
	@JsonClass(value=LuckUser.class)
	public List<LuckUser> luck_user = new ArrayList<LuckUser>();
	
	@JsonClass(value=AwardsInfo.class)
	public List<AwardsInfo> prizes = new ArrayList<AwardsInfo>();
	
	@JsonClass(value=Integer.class)
	public List<Integer> lucky_open = new ArrayList<Integer>();
	
	public int join_num;
	public int times;
	public int luck_info_num;
	public int luck_info_opened;
	public long open_time;
	public long get_code_begin;
	public long get_code_end;
	
	public String open_yb;
	
	public int cur_prize_lev;
	
	public String shop_url;
	public String detail;
	public String order_min_yb;
	
	public int state;
	public boolean is_lucky;
	public boolean luck_open_done;
	
	public String records;
	public String share_img;
	public String share_txt;
	public String share_url;
	public String card_url;
	
	public boolean is_try;
	public boolean has_get_code;
	
	public String rule_url;
	
	public static class LuckUser {
		public String id;
		public String name;
		public String thumb_pic;
	}
}
