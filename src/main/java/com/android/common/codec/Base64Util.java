/*
 * Thin static wrappers over Apache Commons Codec Base64, plus a main that round-trips a sample
 * string through URL-safe encoding.
 */
package com.android.common.codec;

import org.apache.commons.codec.binary.Base64;

public class Base64Util {
		
	public static String encodeBase64String(byte[] binaryData) {
		return Base64.encodeBase64String(binaryData);
	}
	
	public static byte[] decodeBase64(String base64String) {
		return Base64.decodeBase64(base64String);
	}
	
	public static String encodeBase64URLSafe(byte[] binaryData) {
		// URL-safe output uses '-' and '_' without padding, and decodeBase64 accepts that alphabet
		// too.
		return new String(Base64.encodeBase64URLSafe(binaryData));
	}
	
	public static void main(String[] args) {
		String encodestring=encodeBase64URLSafe("你好啊呵呵呵".getBytes());
		byte[] reme=decodeBase64(encodestring);
		System.out.println(new String(reme));
	}
}
