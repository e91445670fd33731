/*
 * Passes every argument straight to Volley's JsonObjectRequest and adds no behavior of its own.
 * Request sending, JSON parsing and delivery to the listeners all happen in Volley.
 */
package com.syviria.ecnu.teacher.util;

import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

/**
 * 服务器 JSON 接口的请求, 应答为 {"Header":{...},"Body":"密文"}, 由 ResponseHelper 读取
 */
public class MxrRequest extends JsonObjectRequest {

	public MxrRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

}
