// Stand-in for the app's backend, which can't be had here: a small working replacement on a loopback
// port. It answers the SOAP services (.asmx) that util/ConnectServer calls, with payloads wrapped by the
// app's own util/Cryption; JSON over HTTP in the {"Header":…,"Body":…} form that ResponseHelper reads;
// plain files from data/files (exact Content-Length, "Range: bytes=N-"; a request for X.zip where data/files
// holds a folder X gets a zip of that folder, the same bytes every time); and the single-log-in
// websocket. It keeps its data in plain files under a data folder (stubs/server/data, or a copy that a
// test makes) and answers from that data and from what the app sent.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.syviria.ecnu.teacher.util.Cryption;

public class Backend {

	/** A SOAP method: gets the decrypted Para1..N (or the named parameters), returns the reply text. */
	public interface Soap {
		String call(JSONObject para, Map<String, String> named) throws Exception;
	}

	/** A JSON-over-HTTP call: gets the path and the raw request body, returns the plain Body JSON. */
	public interface Json {
		String call(String path, String body) throws Exception;
	}

	public final File data;
	final Map<String, Soap> soap = new HashMap<>();
	final Map<String, Json> json = new LinkedHashMap<>();
	/** Open websockets by the token in their address. */
	final Map<String, Socket> sockets = new ConcurrentHashMap<>();
	private ServerSocket server;

	public Backend(File data) {
		this.data = data;
		Accounts.register(this);
		Books.register(this);
		Schedule.register(this);
		Reading.register(this);
		Messages.register(this);
		Feedback.register(this);
	}

	/** Starts listening on 127.0.0.1 (port 0: any free port) and returns the base address. */
	public String start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					return;
				}
			}
		}, "backend");
		accept.setDaemon(true);
		accept.start();
		return url();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	// ---- data files ----

	public JSONArray readArray(String name) throws Exception {
		File file = new File(data, name);
		return file.exists() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
	}

	public JSONObject readObject(String name) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
	}

	public synchronized void write(String name, Object value) throws IOException {
		Files.write(new File(data, name).toPath(), value.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The app's reply form: {"HResult":code,"ResultMessage":message,"ResultData":data}. */
	public static String result(int code, String message, Object resultData) throws Exception {
		JSONObject reply = new JSONObject();
		reply.put("HResult", code);
		reply.put("ResultMessage", message);
		if (resultData != null) {
			reply.put("ResultData", resultData);
		}
		return reply.toString();
	}

	/** Wraps text as the app's Cryption packet, always with a non-zero key (key 0 reads as ""). */
	public static String encrypt(String text) {
		byte[] packet;
		do {
			packet = Cryption.encryption(text, true);
		} while (packet[0] == 0);
		return Base64.encode(packet).replace("\r", "").replace("\n", "");
	}

	/** Reads a packet the app sent; the app's key is 0 (plain text) about once in 128 sends. */
	public static String decrypt(String text) {
		byte[] packet = Base64.decode(text);
		return packet[0] == 0 ? new String(packet, Cryption.PACKET_HEADER_SIZE, packet.length - Cryption.PACKET_HEADER_SIZE,
				StandardCharsets.UTF_8) : Cryption.decryption(text.replaceAll("\\s", ""));
	}

	// ---- HTTP ----

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			String head = readHead(in);
			if (head == null) {
				socket.close();
				return;
			}
			String[] lines = head.split("\r\n");
			String[] request = lines[0].split(" ");
			Map<String, String> headers = new HashMap<>();
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				if (colon > 0) {
					headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
				}
			}
			String path = URLDecoder.decode(request[1].split("\\?")[0], "UTF-8");
			if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
				WebSockets.open(this, socket, path, headers.get("sec-websocket-key"));
				return;
			}
			// Only a Content-Length body is read; a chunked request body, which HTTP/1.1 allows,
			// comes out empty here.
			int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
			byte[] body = new byte[length];
			for (int read = 0; read < length;) {
				int n = in.read(body, read, length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			OutputStream out = socket.getOutputStream();
			if (headers.containsKey("soapaction")) {
				answerSoap(out, new String(body, StandardCharsets.UTF_8));
			} else if (!answerJson(out, path, new String(body, StandardCharsets.UTF_8))) {
				answerFile(out, path, headers.get("range"));
			}
			socket.close();
		} catch (Exception e) {
			// Any failure, a throwing handler included, closes the socket with no reply, so the
			// client sees a dropped connection rather than an HTTP error status.
			e.printStackTrace();
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			head.write(c);
			byte[] bytes = head.toByteArray();
			int n = bytes.length;
			if (n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n') {
				return new String(bytes, 0, n - 4, StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	static void send(OutputStream out, int status, String type, byte[] body, String... extraHeaders) throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\n");
		head.append("Content-Type: ").append(type).append("\r\n");
		head.append("Content-Length: ").append(body.length).append("\r\n");
		for (String header : extraHeaders) {
			head.append(header).append("\r\n");
		}
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	private void answerSoap(OutputStream out, String body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		Element call = firstChild((Element) envelope.getElementsByTagNameNS("*", "Body").item(0));
		String method = call.getLocalName();
		Map<String, String> named = new HashMap<>();
		for (Node node = call.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				named.put(node.getLocalName(), node.getTextContent());
			}
		}
		JSONObject para = new JSONObject();
		if (named.containsKey("para")) {
			para = new JSONObject(decrypt(named.get("para")));
		}
		Soap handler = soap.get(method);
		if (handler == null) {
			send(out, 500, "text/xml; charset=utf-8", fault("no method " + method));
			return;
		}
		String reply = handler.call(para, named);
		String text = encrypt(reply);
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + escape(text) + "</"
				+ method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
		send(out, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] fault(String message) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(message)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private static Element firstChild(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		throw new IllegalArgumentException("empty " + parent.getLocalName());
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private boolean answerJson(OutputStream out, String path, String body) throws Exception {
		for (Map.Entry<String, Json> entry : json.entrySet()) {
			if (path.startsWith(entry.getKey())) {
				JSONObject reply = new JSONObject();
				reply.put("Header", new JSONObject().put("ErrCode", 0).put("ErrMsg", ""));
				reply.put("Body", encrypt(entry.getValue().call(path, body)));
				send(out, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
				return true;
			}
		}
		return false;
	}

	private void answerFile(OutputStream out, String path, String range) throws IOException {
		File file = new File(new File(data, "files"), path);
		File folder = new File(file.getPath().replaceFirst("\\.zip$", ""));
		byte[] whole;
		if (path.contains("..")) {
			whole = null;
		} else if (file.isFile()) {
			whole = Files.readAllBytes(file.toPath());
		} else if (path.endsWith(".zip") && folder.isDirectory()) {
			// a folder is served as a zip of its content, the same bytes every time
			whole = zip(folder);
		} else {
			whole = null;
		}
		if (whole == null) {
			send(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int from = 0;
		if (range != null && range.toLowerCase(Locale.ROOT).startsWith("bytes=")) {
			// Only the start of the range is used, so bytes=N-M is served from N to the end. A
			// suffix range such as bytes=-500 makes parseInt throw, and the connection closes with
			// no reply. A start past the end gives an empty 206 where HTTP answers 416.
			from = Integer.parseInt(range.substring(6, range.indexOf('-')));
		}
		byte[] body = java.util.Arrays.copyOfRange(whole, Math.min(from, whole.length), whole.length);
		String type = path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
		if (range != null) {
			send(out, 206, type, body, "Content-Range: bytes " + from + "-" + (whole.length - 1) + "/" + whole.length);
		} else {
			send(out, 200, type, body);
		}
	}

	static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
				java.util.stream.Stream<java.nio.file.Path> files = Files.walk(folder.toPath())) {
			for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
				java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry(folder.toPath().relativize(file).toString().replace('\\', '/'));
				entry.setTime(0);
				zip.putNextEntry(entry);
				zip.write(Files.readAllBytes(file));
			}
		}
		return bytes.toByteArray();
	}

	static String accept(String key) throws Exception {
		byte[] sha1 = MessageDigest.getInstance("SHA-1")
				.digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
		return java.util.Base64.getEncoder().encodeToString(sha1);
	}
}
