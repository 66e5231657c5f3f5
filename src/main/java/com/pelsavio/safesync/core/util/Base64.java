/*
 * Encodes bytes to Base64 text and decodes such text back to bytes. encode packs each three bytes
 * into four characters, pads a short tail with '=', and inserts a space after every 15 groups.
 * decode streams into a ByteArrayOutputStream through decodeTo, which skips whitespace and maps
 * each character with decodeChar.
 */
package com.pelsavio.safesync.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64 {
	/**
	 * The standard Base64 alphabet, where the index of each character is its 6-bit value.
	 */
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public static String encode(byte[] rawData) {
		String result=null;
		int ch1, ch2, ch3, encodedData;
		int rawDataLength = rawData.length;
		// This is only a starting capacity, and the StringBuffer grows as needed.
		StringBuffer encodedDataBuff = new StringBuffer(3 * rawData.length / 2);
		int rawDataLengthMinus3 = rawDataLength - 3;
		int lineCounter = 0;
		int tempRawDataLength = 0;
		// Consumes only whole three-byte groups, so 7 input bytes give two groups and leave 1 byte
		// for the tail below.
		while (tempRawDataLength <= rawDataLengthMinus3) {
			ch1 = (rawData[tempRawDataLength++] & 0xff) << 16;
			ch2 = (rawData[tempRawDataLength++] & 0xff) << 8;
			ch3 = rawData[tempRawDataLength++] & 0xff;
			encodedData = ch1 | ch2 | ch3;
			encodedDataBuff.append(ALPHABET[(encodedData >> 18) & 0x3f]);
			encodedDataBuff.append(ALPHABET[(encodedData >> 12) & 0x3f]);
			encodedDataBuff.append(ALPHABET[(encodedData >> 6) & 0x3f]);
			encodedDataBuff.append(ALPHABET[encodedData & 0x3f]);
			lineCounter++;
			// a space separates every 15 groups of four characters
			if (lineCounter > 14) {
				lineCounter = 0;
				encodedDataBuff.append(" ");
			}
		}
		int moreBytes = rawDataLength - tempRawDataLength;
		if (moreBytes > 0) {
			// A one-byte tail yields two characters plus "==", and a two-byte tail yields three
			// plus "=". The missing low bits are zero.
			encodedData = ((int) ((rawData[tempRawDataLength]))) << 16;
			if (moreBytes == 2) {
				encodedData |= (((int) ((rawData[tempRawDataLength + 1]))) << 8) & 0xff00;
			}
			encodedDataBuff.append(ALPHABET[(encodedData >> 18) & 0x3f]);
			encodedDataBuff.append(ALPHABET[(encodedData >> 12) & 0x3f]);
			if (moreBytes == 1) {
				encodedDataBuff.append("==");
			} else {
				encodedDataBuff.append(ALPHABET[(encodedData >> 6) & 0x3f]);
				encodedDataBuff.append("=");
			}
		}
		result = encodedDataBuff.toString();
		return result;
	}

	/**
	 * '=' maps to 0 so that padding adds no bits. Any character outside the alphabet throws a
	 * RuntimeException.
	 */
	private static int decodeChar(char ch) {
		int rchar=0;
		
		if (ch >= 'A' && ch <= 'Z') {
			rchar = ch - 'A';
		} else if (ch >= 'a' && ch <= 'z') {
			rchar = ch + 26 - 'a';
		} else if (ch >= '0' && ch <= '9') {
			rchar = ch + 52 - '0';
		} else {
			switch (ch) {
			case '+':
				rchar = 62;
				break;
			case '/':
				rchar = 63;
				break;
			case '=':
				rchar = 0;
				break;
			default:
				throw new RuntimeException("unexpected code: " + ch);
			}
		}
		return rchar;
	}

	public static byte[] decode(String s) {
		byte[] result=null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			decodeTo(s, bos);
		} catch (IOException e) {
			// Any IOException is rethrown without its cause.
			throw new RuntimeException();
		}
		result = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException e) {
			System.err.println("Error while decoding BASE64: " + e.toString());
		}
		return result;
	}

	private static void decodeTo(String s, OutputStream out)
			throws IOException {
		int ch1, ch2, ch3, ch4, r, i;
		i = 0;
		r = 0;
		int sLength = s.length();
		while (true) {
			// Skips spaces and control characters, including the spaces that encode inserts
			// between groups.
			while (i < sLength && s.charAt(i) <= ' ')
				i++;
			if (i == sLength) {
				break;
			}
			ch1 = decodeChar(s.charAt(i));
			// Reads four characters with no bounds check, so fewer than four remaining non-space
			// characters make charAt throw StringIndexOutOfBoundsException.
			ch2 = decodeChar(s.charAt(i + 1));
			ch3 = decodeChar(s.charAt(i + 2));
			ch4 = decodeChar(s.charAt(i + 3));
			r = (ch1 << 18) + (ch2 << 12) + (ch3 << 6) + ch4;
			out.write((r >> 16) & 0xff);
			// '=' in the third position means the group held one byte, and '=' in the fourth means
			// two. Either ends decoding, so any text after the first padded group is ignored.
			if (s.charAt(i + 2) == '=') {
				break;
			}
			out.write((r >> 8) & 0xff);
			if (s.charAt(i + 3) == '=') {
				break;
			}
			out.write(r & 0xff);
			i += 4;
		}
	}
}
