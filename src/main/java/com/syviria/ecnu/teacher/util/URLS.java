package com.syviria.ecnu.teacher.util;

public class URLS {

	public static String serverHost = "";
	public static String serverApiHost  = "";
	public static String serverFileHost = "";
	public static String wsHost = "";

	private static final int SERVER = 3;
	private static final int SERVER_MXR_TEST = 1;
	private static final int SERVER_MHS_TEST = 2;
	private static final int SERVER_FORMAL = 3;

	static {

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
	}

	public final static String URL_BIND_BOOK_DETAIL = serverApiHost + "/api/BindBookData/";
	public final static String CHECK_BOOK_STATUS = serverApiHost + "/book/check/update";
	public final static String SINGLE_LOGIN = wsHost + "/socket/connect/";
}
