/*
 * Wraps AES in CBC mode with PKCS5 padding around a 16-byte key cut from a password, and adds an
 * MD5 hex helper. encrypt and decrypt need an instance made with the password constructor.
 */
package b;

import a.ApiRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	private SecretKeySpec key;
	private IvParameterSpec iv;

	public AesCipher() {

	}

	public AesCipher(String password) {
		try {
			// key 取密码的前16字节，不足补0
			byte[] keyByte = password.getBytes();
			byte[] temp = new byte[16];
			for (int i = 0; i < keyByte.length && i < temp.length; i++) {
				temp[i] = keyByte[i];
			}
			key = new SecretKeySpec(temp, "AES");

			// iv 与 key 相同，取同样的16字节
			iv = new IvParameterSpec(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加密方法，需要解码后的byte数组
	 */
	public byte[] encrypt(byte[] origData) {
		// Any failure, including a key left null by the no-argument constructor, is printed and
		// reported as a null result rather than thrown.
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			return cipher.doFinal(origData);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static MessageDigest getDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * 解密算法，返回解密后的byte数组
	 */
	public byte[] decrypt(byte[] crypted) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			return cipher.doFinal(crypted);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * MD5摘要
	 */
	public static String md5(String s) {
		// Hashes the UTF-8 bytes and returns the hex form built by HexUtil.
		byte[] bytes = ApiRequest.toBytes(s, "UTF-8");
		return a.HexUtil.toHex(getDigest("MD5").digest(bytes));
	}
}
