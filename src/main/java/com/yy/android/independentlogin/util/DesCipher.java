/*
 * Encrypts and decrypts UTF-8 strings with Triple DES in CBC mode with PKCS5 padding, passing the
 * cipher bytes through ByteCodec for text form. Both methods build the key the same way from the
 * secret and use the same fixed 8-byte initialization vector. Because of this, decrypt only
 * reverses encrypt when it is given the same secret.
 */
package com.yy.android.independentlogin.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES(CBC)加解密
 * 
 */
public final class DesCipher
{
	/**
	 * DESedeKeySpec uses the first 24 bytes of the UTF-8 secret and throws InvalidKeyException if
	 * there are fewer. A 64-character SHA-256 hex string, as LoginUtils passes, supplies enough.
	 * Padding rounds the output up to whole 8-byte blocks, e.g. a 13-digit millisecond timestamp
	 * becomes 16 cipher bytes before encoding.
	 */
	public static String encrypt(String text, String secret) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{

		// 创建keySpec对象
		DESedeKeySpec keySpec = new DESedeKeySpec(secret.getBytes("utf-8"));
		// 创建秘密密钥工厂
		SecretKeyFactory factory = SecretKeyFactory.getInstance("desede");
		// 生成密钥
		SecretKey securekey = factory.generateSecret(keySpec);

		// 获取3DES cipher实例
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		// 初始化密码器
		cipher.init(Cipher.ENCRYPT_MODE, securekey, new IvParameterSpec("01234567".getBytes("utf-8")));
		// 获取数据并执行加密
		byte[] encryptData = cipher.doFinal(text.getBytes("utf-8"));
		String resultString = ByteCodec.encode(encryptData);
		return resultString;
	}

	/**
	 * The text is decoded with ByteCodec before decryption. A wrong secret or altered input can
	 * fail the padding check and throw BadPaddingException.
	 */
	public static String decrypt(String encryptedText, String secret) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		// 创建keySpec对象
		DESedeKeySpec keySpec = new DESedeKeySpec(secret.getBytes("utf-8"));
		// 创建秘密密钥工厂
		SecretKeyFactory factory = SecretKeyFactory.getInstance("desede");
		// 生成密钥
		SecretKey securekey = factory.generateSecret(keySpec);

		// 获取3DES cipher实例
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		// 初始化密码器
		cipher.init(Cipher.DECRYPT_MODE, securekey, new IvParameterSpec("01234567".getBytes("utf-8")));
		// 获取数据并解密
		byte[] decryptedData = cipher.doFinal(ByteCodec.decode(encryptedText));

		String resultString = new String(decryptedData, "utf-8");
		return resultString;
	}
}
