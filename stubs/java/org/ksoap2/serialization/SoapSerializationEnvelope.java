// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: written from
// this app's callers (util/ConnectServer). Writes bodyOut (a SoapObject) as a SOAP request and
// reads the first element inside the response Body back into a SoapObject.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {

	private static final String XSI_1999 = "http://www.w3.org/1999/XMLSchema-instance";
	private static final String XSD_1999 = "http://www.w3.org/1999/XMLSchema";
	private static final String XSI_2001 = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XSD_2001 = "http://www.w3.org/2001/XMLSchema";

	/**
	 * true: 子元素在方法的命名空间里, 不带 i:type (.NET 风格); false: 子元素带 i:type
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	public byte[] createRequestData() throws IOException {
		SoapObject body = (SoapObject) bodyOut;
		boolean ver10 = version == VER10;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:i=\"").append(ver10 ? XSI_1999 : XSI_2001)
				.append("\" xmlns:xsd=\"").append(ver10 ? XSD_1999 : XSD_2001)
				.append("\" xmlns:c=\"").append(ENC)
				.append("\" xmlns:v=\"").append(ENV).append("\">");
		xml.append("<v:Header />");
		xml.append("<v:Body>");
		String methodTag = dotNet ? body.name : "n0:" + body.name;
		xml.append('<').append(methodTag);
		xml.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(body.namespace)).append('"');
		if (encodingStyle != null) {
			xml.append(" v:encodingStyle=\"").append(escape(encodingStyle)).append('"');
		}
		xml.append('>');
		for (int i = 0; i < body.propertyNames.size(); i++) {
			String name = body.propertyNames.get(i);
			Object value = body.propertyValues.get(i);
			xml.append('<').append(name);
			if (value == null) {
				xml.append(" i:nil=\"true\" />");
				continue;
			}
			if (!dotNet) {
				// Only an Integer is typed xsd:int; everything else, Boolean and Long included,
				// goes out as xsd:string, while ksoap2 gives each Java type it knows its own XSD
				// type.
				xml.append(" i:type=\"xsd:").append(value instanceof Integer ? "int" : "string").append('"');
			}
			xml.append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
		}
		xml.append("</").append(methodTag).append('>');
		xml.append("</v:Body></v:Envelope>");
		return xml.toString().getBytes("UTF-8");
	}

	@Override
	public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		// 找到 Body
		int event = parser.getEventType();
		while (!(event == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("SOAP response without Body");
			}
			event = parser.next();
		}
		// Body 里的第一个元素
		do {
			event = parser.next();
			if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("SOAP response with empty Body");
			}
		} while (event != XmlPullParser.START_TAG);
		// A soap:Fault here becomes a plain SoapObject named Fault, where ksoap2 reads it into a
		// SoapFault.
		SoapObject result = new SoapObject(parser.getNamespace(), parser.getName());
		int depth = parser.getDepth();
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				break;
			}
			if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
				String name = parser.getName();
				// Each child is kept as one String of all its text, with nested elements
				// flattened, where ksoap2 gives a SoapPrimitive or a nested SoapObject.
				result.addProperty(name, readText(parser));
			}
		}
		bodyIn = result;
	}

	/**
	 * 读取当前元素 (含子元素) 的全部文本, 停在它的结束标签上
	 */
	private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
		StringBuilder text = new StringBuilder();
		int event;
		while (!((event = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (event == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return text.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
