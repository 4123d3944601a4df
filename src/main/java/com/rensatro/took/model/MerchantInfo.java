/*
 * Groups two nested records, PosData in daily and VipData in member, both typed through JsonClass,
 * plus a flow_url string. Each nested record has its own detail_url.
 */
package com.rensatro.took.model;

import com.garbenor.utils.JsonClass;

public class MerchantInfo {

	@JsonClass(value=PosData.class)
	public PosData daily;
	
	@JsonClass(value=VipData.class)
	public VipData member;
	
	public String flow_url;
	
	public static class PosData {
		public int pos_cnt;
		public String amount;
		public String pos_amount;
		public String online_amount;
		public String detail_url;
	}
	
	public static class VipData {
		public int total;
		public int add;
		public String union_income;
		public String union_income_today;
		public String detail_url;
	}
}
