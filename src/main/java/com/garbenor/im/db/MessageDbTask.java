/*
 * Base for tasks that keep each conversation's messages in its own table in the IM database. It
 * supplies the table-name rule and the CREATE statement for such a table.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

public abstract class MessageDbTask extends BaseDbTask{
	
	@Override
	protected String getCreateTableSql() {
		return null;
	}
	
	protected String buildCreateTableSql(String name){
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE [");
		builder.append(name);
		// messageid is UNIQUE, so a second insert of the same message id fails.
		builder.append("] (autoid INTEGER PRIMARY KEY AUTOINCREMENT, messageid TEXT UNIQUE, messagetype INTEGER, userid TEXT, username TEXT, content TEXT, fromself INTEGER, sendtime INTEGER, extension INTEGER, url TEXT, size INTEGER, bubbleid TEXT, display TEXT, extstring TEXT, extobj BLOB);");
		return builder.toString();
	}
	
	public static String getTableName(String groupId){
		String tableName = null;
		if(!TextUtils.isEmpty(groupId)){
			// For example, group "42" maps to table msg42; an empty or null id gives null.
			tableName = "msg"+groupId;
		}
		return tableName;
	}
	
	@Override
	protected boolean useImDatabase() {
		return true;
	}
}
