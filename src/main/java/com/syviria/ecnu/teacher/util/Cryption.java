/*
 * Builds a packet with a 5-byte header from a string, optionally scrambling the payload with a
 * one-byte key, and reverses that scrambling for Base64 text. Byte 0 holds the key, where 0 means
 * plain; bytes 1 and 2 hold the total length, low byte first; bytes 3 and 4 stay zero. decryption
 * undoes the two per-byte steps of encryption in reverse order.
 */
package com.syviria.ecnu.teacher.util;

import java.util.Random;

import org.kobjects.base64.Base64;

/**
 * 现在的加密体制
 * 如果需要加密，应该加密8个字节以上
 * 
 */
public class Cryption {
	public static int PACKET_HEADER_SIZE=5;
	/**
	 * 
	 * @param strData
	 * @param server
	 *            加密方式，如果是服务器，要加密，否则，不加密
	 * @return 出错时返回null
	 */
	public static byte[] encryption(String strData, boolean server) {
		try{
		byte[] bData = strData.getBytes("UTF-8");
		int iDataLen = bData.length;
		byte[] bNew = new byte[PACKET_HEADER_SIZE + iDataLen];
		if (server) {
			// nextInt(127) + 1 gives a key from 1 to 127, so a server packet never has key 0 and
			// is always scrambled.
			bNew[0] = (byte) (new Random().nextInt(127) + 1);
		} else {
			bNew[0] = 0;
		}
		// Total length, low byte first; e.g. a 10-byte payload gives 15, stored as 0x0F then 0x00.
		byte[] bTmp = toBytes((short) (PACKET_HEADER_SIZE + iDataLen));
		bNew[1] = bTmp[0];
		bNew[2] = bTmp[1];
		int j;
		if (bNew[0] != 0) {
			for (j = 0; j < iDataLen; j++) {
				// Step one adds key XOR position modulo 256; e.g. key 3, j 1 and byte 0x41 give
				// 0x41 + 2 = 0x43.
				bNew[PACKET_HEADER_SIZE + j] = (byte) (((int) (bData[j] & 0xff) + ((int) (bNew[0] & 0xff)
						^ (j))) % 256);
				// Step two XORs with the key and with the count of bytes from j to the end; e.g.
				// with length 4, 0x43 ^ 3 ^ 3 stays 0x43.
				bNew[PACKET_HEADER_SIZE + j] = (byte) (((int) (bNew[PACKET_HEADER_SIZE + j] & 0xff)
						^ (int) (bNew[0] & 0xff) ^ (iDataLen - j)) % 256);
			}
		} else {
			for (j = 0; j < iDataLen; j++) {
				bNew[PACKET_HEADER_SIZE + j] = bData[j];
			}
		}
		return bNew;
		}catch(Exception e){
		}
		// Any exception, including a null input string, ends here with null.
		return null;
	}

	/**
	 * 
	 * @param stringData
	 *            需要解密的密文
	 * @return 返回String，首字节为0时返回空串，出错时返回"wrong"
	 * 
	 */
	public static String decryption(String stringData) {
        byte[] bNew;
		try {
			bNew = Base64.decode(stringData);
			String dstr="";
            // Decoded input shorter than the header makes this size negative and sends control to
            // the catch, returning "wrong".
            byte[] bData = new byte[bNew.length - PACKET_HEADER_SIZE];
            int iLen = bNew.length;
            if (bNew[0] != 0) {
                for (int j = PACKET_HEADER_SIZE; j < iLen; j++) {
                    int iTmp = (((int) (bNew[j] & 0xff) ^
							((int) (bNew[0] & 0xff) ^ (iLen - j))) % 256);
                    if (iTmp < 0) {
                        iTmp += 256;
                    }
                    bData[j - PACKET_HEADER_SIZE] = (byte) iTmp;
                    iTmp = (((int) (bData[j - PACKET_HEADER_SIZE] & 0xff) -
                            ((j - PACKET_HEADER_SIZE) ^ (int) (bNew[0] & 0xff))) % 256);
                    // Java's % keeps the sign of a negative difference, so it is lifted into
                    // 0–255; e.g. 1 - 5 = -4 becomes 252.
                    if (iTmp < 0) {
                        iTmp += 256;
                    }
                    bData[j - PACKET_HEADER_SIZE] = (byte) iTmp;
                }
                dstr = new String(bData, "UTF-8");
            }
			return dstr;
		} catch (Exception e) {
			e.printStackTrace();
			return "wrong";
		}
	}

	/**
	 * 可将int转化为4个byte的数组，可用来做长度等的标识
	 */
	static byte[] toBytes(int res) {
		byte[] targets = new byte[4];
		// Big-endian, high byte first, unlike the short overload below.
		targets[0] = (byte) (res >> 24);
		targets[1] = (byte) (res >> 16);
		targets[2] = (byte) (res >> 8);
		targets[3] = (byte) res;
		return targets;
	}

	/**
	 * 可将short转化为2个byte的数组（低位在前），可用来做长度等的标识
	 */
	static byte[] toBytes(short res) {
		byte[] targets = new byte[2];
		targets[0] = (byte) ((res) & 0xff);
		targets[1] = (byte) ((res >> 8) & 0xff);
		return targets;
	}
}
