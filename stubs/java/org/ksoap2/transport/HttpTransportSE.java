// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: written from this app's
// callers (util/ConnectServer). POSTs the envelope over HttpURLConnection and parses the answer.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * 发送请求, 响应解析到 envelope.bodyIn; HTTP 状态 >= 400 (SOAP Fault 随 500 返回) 时抛出 IOException
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.createRequestData();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// A null soapAction is set as given here, whereas ksoap2 sends an empty quoted action
			// in its place.
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			int status = connection.getResponseCode();
			if (status >= 400) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				envelope.parseResponse(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
