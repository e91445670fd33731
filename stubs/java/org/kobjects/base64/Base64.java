// Stand-in for kobjects' org.kobjects.base64.Base64 (shipped with ksoap2-android): written from
// this app's callers (util/Cryption, util/ConnectServer, util/ShelfBookStatusCheckHelper).
package org.kobjects.base64;

import java.io.ByteArrayOutputStream;

public class Base64 {

	private static final char[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * 标准 Base64 (带 '=' 补齐), 每输出 60 个字符插入一个 "\r\n"
	 */
	public static String encode(byte[] data) {
		StringBuilder out = new StringBuilder((data.length + 2) / 3 * 4 + data.length / 45 * 2);
		int lineLength = 0;
		for (int i = 0; i < data.length; i += 3) {
			if (lineLength == 60) {
				out.append("\r\n");
				lineLength = 0;
			}
			int remaining = data.length - i;
			int block = (data[i] & 0xff) << 16;
			if (remaining > 1) {
				block |= (data[i + 1] & 0xff) << 8;
			}
			if (remaining > 2) {
				block |= data[i + 2] & 0xff;
			}
			out.append(ALPHABET[(block >> 18) & 0x3f]);
			out.append(ALPHABET[(block >> 12) & 0x3f]);
			out.append(remaining > 1 ? ALPHABET[(block >> 6) & 0x3f] : '=');
			out.append(remaining > 2 ? ALPHABET[block & 0x3f] : '=');
			lineLength += 4;
		}
		return out.toString();
	}

	/**
	 * 跳过空白字符; 遇到非法字符抛出 RuntimeException
	 */
	public static byte[] decode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
		int block = 0;
		int count = 0;
		int padding = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ' ' || c == '\r' || c == '\n' || c == '\t') {
				continue;
			}
			int value;
			if (c == '=') {
				value = 0;
				padding++;
			} else if (padding > 0) {
				// Here anything other than whitespace after '=' throws, while kobjects stops
				// decoding at the padding and ignores the rest.
				throw new RuntimeException("Base64 data after padding at " + i);
			} else {
				value = valueOf(c);
			}
			block = (block << 6) | value;
			count++;
			if (count == 4) {
				out.write((block >> 16) & 0xff);
				if (padding < 2) {
					out.write((block >> 8) & 0xff);
				}
				if (padding < 1) {
					out.write(block & 0xff);
				}
				block = 0;
				count = 0;
			}
		}
		if (count != 0) {
			throw new RuntimeException("Base64 data ends inside a group");
		}
		return out.toByteArray();
	}

	private static int valueOf(char c) {
		if (c >= 'A' && c <= 'Z') {
			return c - 'A';
		}
		if (c >= 'a' && c <= 'z') {
			return c - 'a' + 26;
		}
		if (c >= '0' && c <= '9') {
			return c - '0' + 52;
		}
		if (c == '+') {
			return 62;
		}
		if (c == '/') {
			return 63;
		}
		throw new RuntimeException("Illegal Base64 character: " + c);
	}
}
