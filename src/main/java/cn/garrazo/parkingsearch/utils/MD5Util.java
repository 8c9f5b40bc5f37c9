/*
 * Computes the lowercase hex MD5 of a file's contents through one lazily created shared instance.
 * getMD5 streams the file through a MessageDigest in 2048-byte chunks and hands the 16-byte digest
 * to byteToHexString; any failure yields null.
 */
package cn.garrazo.parkingsearch.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class MD5Util {

	private static volatile MD5Util instance = null;
	private static final char[] hexdigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private MD5Util() {
	}

	public static MD5Util getInstance() {
		// Double-checked locking; volatile makes the fully built instance visible to other
		// threads.
		if (instance == null) {
			synchronized (MD5Util.class) {
				if (instance == null) {
					instance = new MD5Util();
				}
			}
		}
		return instance;
	}

	public String getMD5(File file) {
		FileInputStream fis = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(file);

			byte[] buffer = new byte[2048];

			int length = -1;
			while ((length = fis.read(buffer)) != -1) {
				digest.update(buffer, 0, length);
			}
			byte[] tmp = digest.digest();
			return byteToHexString(tmp);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private String byteToHexString(byte[] tmp) {
		char str[] = new char[16 * 2];
		int k = 0;
		for (int i = 0; i < 16; i++) {
			byte byte0 = tmp[i];
			// The byte widens to a sign-extended int, but masking with 0xf keeps only the wanted
			// nibble: 0xAB gives 'a' and then 'b'.
			str[k++] = hexdigits[byte0 >>> 4 & 0xf];
			str[k++] = hexdigits[byte0 & 0xf];
		}
		return new String(str);
	}
}
