// Part of the backend stand-in (see Backend.java): the single-log-in websocket. The app connects to
// /socket/connect/<newToken> and, when it had logged in before, sends its oldToken; the connection
// still open under that token is told "logout".
package backend;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Answers the upgrade, keeps the socket under the token at the end of its path, then reads frames
 * until a close frame or a read error; each text frame names an older token, whose socket is
 * removed and sent "logout".
 */
class WebSockets {

	static void open(Backend backend, Socket socket, String path, String key) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
				+ Backend.accept(key) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
		String token = path.substring(path.lastIndexOf('/') + 1);
		backend.sockets.put(token, socket);
		DataInputStream in = new DataInputStream(socket.getInputStream());
		try {
			while (true) {
				int first = in.readUnsignedByte();
				int second = in.readUnsignedByte();
				long length = second & 0x7f;
				if (length == 126) {
					length = in.readUnsignedShort();
				} else if (length == 127) {
					length = in.readLong();
				}
				byte[] mask = new byte[4];
				if ((second & 0x80) != 0) {
					in.readFully(mask);
				}
				byte[] payload = new byte[(int) length];
				in.readFully(payload);
				for (int i = 0; i < payload.length; i++) {
					payload[i] ^= mask[i % 4];
				}
				int opcode = first & 0x0f;
				if (opcode == 8) {
					break;
				} else if (opcode == 1) {
					Socket older = backend.sockets.remove(new String(payload, StandardCharsets.UTF_8));
					if (older != null && older != socket) {
						send(older, "logout");
					}
				}
			}
		} catch (IOException closed) {
			// the app went away
		} finally {
			backend.sockets.remove(token, socket);
			socket.close();
		}
	}

	static void send(Socket socket, String text) throws IOException {
		byte[] payload = text.getBytes(StandardCharsets.UTF_8);
		OutputStream out = socket.getOutputStream();
		synchronized (socket) {
			out.write(0x81);
			out.write(payload.length);
			out.write(payload);
			out.flush();
		}
	}
}
