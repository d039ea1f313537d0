/*
 * Reads user fields from a response's "data" member into a UserDO, and separately extracts just
 * the avatar link from the same shape.
 */
package com.beldevo.client.uxiang.biz.json;

import com.beldevo.client.uxiang.biz.UserDO;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.PreferenceUtil;

import org.json.JSONObject;

public class UserHelper {

	public static UserDO getUserDO(JSONObject json){
		UserDO userDO = new UserDO();
		JSONObject jsonObject = JsonUtil.getJSONObject(json, "data");
		userDO.setUserId(JsonUtil.getLong(jsonObject, "userId", 0L));
		userDO.setFace(JsonUtil.getString(jsonObject, "userFace", "http://images.example/1382520846283.jpg"));
		userDO.setUserName(JsonUtil.getString(jsonObject, "userName", ""));
		userDO.setUserPsw(JsonUtil.getString(jsonObject, "userPsw", ""));
		// The device id comes from local preferences, not from the response, and UBi starts at 0
		// whatever the response holds.
		userDO.setDeviceId(PreferenceUtil.getDeviceId());
		userDO.setUBi(0);
		return userDO;
	}
	
	/**
	 * 根据返回的json获取新的头像链接，没有时返回空串
	 * @param json
	 * @return
	 */
	public static String getNewUserImg(JSONObject json){
		// Uses an empty-string default, unlike getUserDO, which substitutes a fixed image link
		// when userFace is absent.
		JSONObject jsonObject = JsonUtil.getJSONObject(json, "data");
		return JsonUtil.getString(jsonObject, "userFace", "");
	}
}
