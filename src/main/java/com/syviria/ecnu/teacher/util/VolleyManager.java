/*
 * Keeps one lazily created Volley RequestQueue for the app. addRequest builds it from the
 * application context on first use, so init does not have to be called first.
 */
package com.syviria.ecnu.teacher.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.syviria.ecnu.teacher.MXRApplication;

public class VolleyManager {
	private static VolleyManager sVolleyManager;
	private RequestQueue mRequestQueue;

	private VolleyManager() {
	}

	public static VolleyManager getInstance() {
		if (sVolleyManager == null) {
			sVolleyManager = new VolleyManager();
		}
		return sVolleyManager;
	}

	/**
	 * Creates the queue only once; later calls with another context change nothing.
	 */
	public void init(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context);
		}
	}

	public void addRequest(Request request) {
		if (mRequestQueue == null) {
			init(MXRApplication.getApplication());

			start();
		}
		mRequestQueue.add(request);
	}

	public void start() {
		if (mRequestQueue != null) {
			mRequestQueue.start();
		}
	}

	/**
	 * After stop the queue stays non-null, so addRequest will not start it again; start must be
	 * called explicitly.
	 */
	public void stop() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}

}
