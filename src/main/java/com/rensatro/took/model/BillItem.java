/*
 * Plain public-field holder. type is expected to be Type_Income (1) or Type_Expense (2), though
 * nothing here checks it.
 */
package com.rensatro.took.model;

public class BillItem {

	public static final int Type_Income = 1;
	public static final int Type_Expense = 2;
	
	public String title;
	public String time;
	public String amount;
	public int type;//1收入,2支出
	public String sk_type;
	public String pay_type;
	public String shname;
	
	public String userdjq;
	public String real_amount;
	
	public boolean is_yb;
}
