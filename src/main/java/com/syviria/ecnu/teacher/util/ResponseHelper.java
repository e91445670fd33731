/*
 * Reads the "Header" object of a server JSON reply to spot errors and to copy its ErrCode and
 * ErrMsg into a ResponseHeader.
 */
package com.syviria.ecnu.teacher.util;

import com.syviria.ecnu.teacher.model.ResponseHeader;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHelper {

	/**
	 * A non-zero ErrCode means an error; a missing Header is logged and treated as no error, and a
	 * Header without ErrCode reads 0.
	 */
	public static boolean isErrorResponse(JSONObject response){
		try {
			JSONObject headerObj = response.getJSONObject("Header");
			if(headerObj.optInt("ErrCode") != 0){
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null when there is no Header; absent fields become 0 and an empty string.
	 */
	public static ResponseHeader getResponseHeader(JSONObject response){
		ResponseHeader header = null;
		try {
			JSONObject headerObj = response.getJSONObject("Header");
			if(headerObj != null){
				header = new ResponseHeader();
				header.setErrCode(headerObj.optInt("ErrCode"));
				header.setErrMsg(headerObj.optString("ErrMsg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return header;
	}
}
