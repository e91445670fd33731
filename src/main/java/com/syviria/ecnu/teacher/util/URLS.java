/*
 * Sets the server base addresses once, when the class loads, from the SERVER constant, then builds
 * fixed endpoint URLs from them. The ecnu.server system property, when set, points every host at
 * that one server.
 */
package com.syviria.ecnu.teacher.util;

public class URLS {

	public static String serverHost = "";
	public static String serverApiHost  = "";
	public static String serverFileHost = "";
	public static String wsHost = "";
	public static String previewHost = "http://www.preview-host.example:2632";

	/**
	 * Picks which switch case sets the hosts; it equals SERVER_FORMAL.
	 */
	private static final int SERVER = 3;
	private static final int SERVER_MXR_TEST = 1;
	private static final int SERVER_MHS_TEST = 2;
	private static final int SERVER_FORMAL = 3;

	static {

		// previewHost is not set by any case and keeps its initial value unless the property
		// overrides it.
		switch (SERVER) {
			case SERVER_MXR_TEST:
				serverHost = "http://192.168.0.251:5020";
				serverApiHost = "http://192.168.0.251:5021";
				serverFileHost = "http://192.168.0.251:5030";
				wsHost = "ws://192.168.0.251:5050";
				break;
			case SERVER_MHS_TEST:
				serverHost = "http://test-service.books.example";
				serverApiHost = "http://test-api.books.example";
				serverFileHost = "http://test-file-service.books.example";
				wsHost = "ws://test-websocket.books.example";
				break;
			case SERVER_FORMAL:
				serverHost = "http://service.books.example";
				serverApiHost = "http://api.books.example";
				serverFileHost = "http://file-service.books.example";
				wsHost = "ws://websocket.books.example";
				break;
		}
		// 系统属性 ecnu.server (如 http://127.0.0.1:8080) 把所有地址指向这一台服务器
		String server = System.getProperty("ecnu.server");
		if (server != null) {
			serverHost = serverApiHost = serverFileHost = previewHost = server;
			wsHost = server.replaceFirst("^http", "ws");
		}
	}

	/**
	 * Static initialisers run in textual order, so these finals are built after the block above
	 * has chosen the hosts.
	 */
	public final static String URL_BIND_BOOK_DETAIL = serverApiHost + "/api/BindBookData/";
	public final static String CHECK_BOOK_STATUS = serverApiHost + "/book/check/update";
	public final static String SINGLE_LOGIN = wsHost + "/socket/connect/";
}
