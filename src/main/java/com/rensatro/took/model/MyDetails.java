/*
 * Plain public-field holder. Amounts and URLs are strings; agentNum, teacherNum, fdNum and is_yg
 * are ints; iscfo is a boolean.
 */
package com.rensatro.took.model;

public class MyDetails {
	public String balance;
	public String couponNum;
	public String txUrl;
	public String shareUrl;
	public String addressUrl;
	public String adUrl;
	public String orderUrl;
	public String orderUrl1;
	public String orderUrl2;
	public String orderUrl3;
	public String orderUrl4;
	public String total_amount;
	public String total_yb;
	public boolean iscfo;
	public String teamUrl;
	public String teamNum;
	public String teamOrder;
	public String teamOrderUrl;
	
	public String agentUrl;
	
	public int agentNum;

	public int teacherNum;
	public String teacherUrl;
	
	public int fdNum;
	public String fdUrl;
	public int is_yg;
	public String joinUrl;
	
	public String shopUrl;
	
	public String card_url;
}
