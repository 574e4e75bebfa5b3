package com.renrenix.listaseventossucesos.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC) encryption of the codes sent to the server. The key and IV are placeholders, like
 * CallPhpServer.newCode; each must be 16 characters.
 */
public class MCrypt {

	private static final String KEY = "KEY_PLACEHOLDER_";
	private static final String IV = "IV_PLACEHOLDER__";

	public byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
		return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
