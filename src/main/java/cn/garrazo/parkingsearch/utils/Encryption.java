/*
 * Scrambles text character by character, keyed by the hex MD5 of a passphrase. encrypt first
 * interleaves each key character with the input character XORed by it, then passes the result
 * through ed, which XORs every character with the same 32-character key, cycled; Md5 supplies that
 * key. Applying ed twice with one key restores its input.
 */
package cn.garrazo.parkingsearch.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密算法
 */
public class Encryption {
	
	/**
	 * 加密
	 */
	public static String encrypt(String str, String keys, boolean isBASE64) {
		String md5_key = "";
		md5_key = Md5(keys);
		String tmp = "";
		int len = str.length();
		int key_n = 0;
		int key_len = md5_key.length();
		for (int i = 0; i < len; i++) {
			if (key_n == key_len) {
				key_n = 0;
			}
			// Each input character yields two output characters, so "ab" becomes key[0],
			// 'a'^key[0], key[1], 'b'^key[1] before ed runs.
			tmp += TextUtils.substring(md5_key, key_n, key_n+1)
					+ (char) (TextUtils.substring(str, i, i+1).charAt(0) ^ TextUtils.substring(md5_key, key_n, key_n+1).charAt(0));
			key_n++;
		}
		if (isBASE64) {
			// NO_WRAP keeps the Base64 result on a single line with no newline characters.
			return Base64.encodeToString((ed(tmp, keys).getBytes()), Base64.NO_WRAP);
		} else {
			return ed(tmp, keys);
		}
	}

	public static String Md5(String string) {
		String md5 = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(string.getBytes());
			byte[] result = md.digest();
			StringBuffer sb = new StringBuffer("");
			for (int offset = 0; offset < result.length; offset++) {
				int i = result[offset];
				// Java bytes are signed, so adding 256 maps -1 to 255; values under 16 get a
				// leading zero so each byte always gives two hex digits.
				if (i < 0)
					i += 256;
				if (i < 16)
					sb.append("0");
				sb.append(Integer.toHexString(i));
			}
			md5 = sb.toString();
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
		return md5;
	}

	public static String ed(String str, String key) {
		String md5_key = "";
		md5_key = Md5(key);
		String tmp = "";
		int len = str.length();
		int key_n = 0;
		int key_len = md5_key.length();
		for (int i = 0; i < len; i++) {
			if (key_n == key_len) {
				key_n = 0;
			}
			tmp += (char) (TextUtils.substring(str, i, i+1).charAt(0) ^ TextUtils.substring(md5_key, key_n, key_n+1).charAt(0));
			key_n++;
		}
		return tmp;
	}
}
