/*
 * Carries five share strings set by the constructor. toJsonString writes them as a JSON object
 * whose keys drop the m prefix, so mShareId becomes shareId.
 */
package com.rensatro.took.model;

import org.json.JSONException;
import org.json.JSONObject;

public class XMessageShareInfo {
	public String mShareId;//分享标识
	public String mShareName;//分享标题
	public String mSharePic;//分享图片
	public String mShareType;//分享类型
	public String mShareUrl;//分享Url
	
	public XMessageShareInfo(String shareId,String shareName,String sharePic,String shareType,String shareUrl){
		mShareId = shareId;
		mShareName = shareName;
		mSharePic = sharePic;
		mShareType = shareType;
		mShareUrl = shareUrl;
	}
	
	public String toJsonString(){
		// If put fails, this initial empty string is what gets returned, so callers see "" rather
		// than an exception.
		String uniqueKeyStr = "";
		try {
			JSONObject jsonObject = new JSONObject();
			// JSONObject.put with a null value removes the key, so null fields are simply absent
			// from the output.
			jsonObject.put("shareId", mShareId);
			jsonObject.put("shareName", mShareName);
			jsonObject.put("sharePic", mSharePic);
			jsonObject.put("shareType", mShareType);
			jsonObject.put("shareUrl", mShareUrl);
			uniqueKeyStr = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uniqueKeyStr;
	}
}
