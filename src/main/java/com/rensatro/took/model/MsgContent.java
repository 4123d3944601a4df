/*
 * Payload of one chat message. type is MSG_TYPE_TEXT (1), MSG_TYPE_VOICE (2) or MSG_TYPE_PIC (3),
 * and it decides which of the other fields apply.
 */
package com.rensatro.took.model;

public class MsgContent {
	
	public static final int MSG_TYPE_TEXT = 1;
	public static final int MSG_TYPE_VOICE = 2;
	public static final int MSG_TYPE_PIC = 3;
	
	public int type;
	
	public String content;//文本内容
	
	//语音
	public String length;//语音时长
	public String audiourl;//语音链接
	
	//图片
	public String thumburl;
	public String picurl;
	public String size;
}
