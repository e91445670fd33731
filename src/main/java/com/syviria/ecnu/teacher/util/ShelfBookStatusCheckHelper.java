/*
 * Asks the server which locally stored books need updating and marks them in the local database.
 * refreshDataFromServer reads every book from MXRDBManager and posts, through Volley, an encrypted
 * and Base64-encoded JSON array with the GUID and creation time of each book whose download
 * progress is above zero. On a non-error reply it decrypts the Body and sets state 1 for each
 * flagged book that is still present and downloaded. The Context lives in a static field that
 * getInstance replaces on every call.
 */
package com.syviria.ecnu.teacher.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.ecnu.teacher.MXRApplication;
import com.syviria.ecnu.teacher.model.Book;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.kobjects.base64.Base64;

public class ShelfBookStatusCheckHelper {
	private static ShelfBookStatusCheckHelper shelfBookStatusCheckHelper;

	private static Context mContext;

	/**
	 * Replaces the stored context on every call, even when the instance already exists.
	 */
	public static ShelfBookStatusCheckHelper getInstance(Context context) {

		mContext = context;

		if (shelfBookStatusCheckHelper == null) {
			shelfBookStatusCheckHelper = new ShelfBookStatusCheckHelper(context);
		}
		return shelfBookStatusCheckHelper;
	}

	private ShelfBookStatusCheckHelper(Context context) {

	}

	/**
	 * Returns early when checkNetwork gives null or there are no local books; request errors are
	 * ignored.
	 */
	public void refreshDataFromServer() {
		if (ConnectServer.getInstance().checkNetwork(mContext) == null) {
			return;
		}
		final List<Book> beans = MXRDBManager.getInstance(mContext).getBooks();
		if (beans == null || beans.size() == 0) {
			return;
		}

		MxrRequest request = new MxrRequest(Request.Method.POST, URLS.CHECK_BOOK_STATUS, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (ResponseHelper.isErrorResponse(response)) {
					return;
				}

				String data = Cryption.decryption(response.optString("Body"));
				parseJsonAndUpdateData(data);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			public byte[] getBody() {
				byte[] response = null;
				final JSONStringer json = new JSONStringer();

				try {
					json.array();
					for (Book book : beans) {
						float downloadPercent = book.getDownloadPercent();
						// Books not yet downloaded are left out of the request.
						if (downloadPercent <= 0) {
							continue;
						}
						json.object();
						json.key("bookGuid");
						json.value(book.getGUID());
						
						json.key("createTime"); 
						// A null creation time is sent as an empty string.
						json.value(book.getCreateTime() == null ? "" : book.getCreateTime());
						json.endObject();
					}
					json.endArray();
					String jsonStr = json.toString();
					byte[] data = Cryption.encryption(jsonStr, true);

					// Line breaks from the Base64 encoder are removed so the body is one unbroken
					// line.
					response = Base64.encode(data).replace("\r", "").replace("\n", "").getBytes();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return response;
			}
		};

		VolleyManager.getInstance().addRequest(request);
	}

	/**
	 * Entries with isNeedUpdate 0 or missing are skipped, as are books no longer stored or not
	 * downloaded; a JSONException stops processing of the remaining entries.
	 */
	private void parseJsonAndUpdateData(String data) {
		try {
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				// 是否需要更新
				int isNeedUpdate = jsonObject.optInt("isNeedUpdate", 0);
				String bookGuid = jsonObject.optString("bookGuid");
				if (isNeedUpdate == 0) {
					continue;
				}

				// 如果书还在，则更新book状态。
				Book book = MXRDBManager.getInstance(MXRApplication.getApplication()).getBook(bookGuid);
				if (book == null || book.getDownloadPercent() <= 0) {
					continue;
				}
				MXRDBManager.getInstance(MXRApplication.getApplication()).updateBookStateForBook(bookGuid, 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the singleton so the next getInstance builds a new one.
	 */
	public void recyleInstance() {
		shelfBookStatusCheckHelper = null;
	}
}
