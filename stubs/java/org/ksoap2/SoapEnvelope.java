// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope: written from this app's callers
// (util/ConnectServer). Holds the SOAP version, the body objects and the encoding style.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {

	/** SOAP 1.0 style envelope (1999 XML Schema namespaces) */
	public static final int VER10 = 100;
	/** SOAP 1.1 envelope (2001 XML Schema namespaces) */
	public static final int VER11 = 110;

	/** SOAP envelope namespace */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	/** SOAP encoding namespace */
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

	public final int version;
	public Object bodyIn;
	public Object bodyOut;
	public String encodingStyle;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/**
	 * 把 bodyOut 写成完整的 SOAP 请求 (UTF-8)
	 */
	public abstract byte[] createRequestData() throws IOException;

	/**
	 * 解析服务器返回的 SOAP 响应, 结果放入 bodyIn
	 */
	public abstract void parseResponse(InputStream in) throws IOException, XmlPullParserException;
}
