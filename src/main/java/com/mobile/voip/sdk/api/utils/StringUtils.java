/*
 * Stateless text helpers: ASCII password and account checks, a +86 phone rewrite, strict date
 * checking, stream reading, AES with Base64 text, appkey suffix handling and cuts around a tag's
 * last occurrence. enCiper and deCiper invert each other when given the same key string.
 */
package com.mobile.voip.sdk.api.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.mobile.voip.sdk.config.VoIPConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils {

	/** 特殊字符判断 支持空格 */
	private static boolean isSpecialChar(char c) {
		// The literal is searched with contains, not used as a regex, so each of its characters
		// counts, including the outer parentheses and the backslash.
		String regEx = "(`~!@#$%^&*()-=_+[]{}|\\;:',./<>?)";
		String str = Character.toString(c);
		if (regEx.contains(str)) {
			return true;
		}
		return false;
	}

	/**
	 * 给手机号当前面加 0
	 * 
	 * @param target
	 * @return
	 */
	public static String addZero2PhoneNo(String target) {
		String tmp;
		// +8613912345678 is kept because 13912345678 has 11 digits and starts with 1, while
		// +862012345678 becomes +8602012345678.
		if (target.startsWith("+86")) {
			tmp = target.replace("+86", "");
			if (tmp.length() == 11 && tmp.startsWith("1")) {
				return target;
			}
			target = target.replace("+86", "+860");
		}

		return target;
	}

	/**
	 * 更严格的密码校验
	 * 
	 * @param password
	 * @return
	 */
	public static boolean checkPassWord(String password, boolean isLimitLength) {
		if (TextUtils.isEmpty(password)) {
			return false;
		}
		if (isLimitLength) {
			// Both bounds are inclusive, so 6 and 32 characters pass.
			if (password.length() < 6 || password.length() > 32) {
				return false;
			}
		}
		try {
			for (char c : password.toCharArray()) {
				// Any character that is not an ASCII letter, an ASCII digit or in the
				// isSpecialChar set fails the whole password.
				if ((c >= 97 && c <= 122) || (c >= 65 && c <= 90)
				// 大小写字母
						|| (c >= 48 && c <= 57)
						// 数字
						|| isSpecialChar(c)
						// 特殊字符
				) {
					continue;
				}
				return false;
			}
		} catch (Exception e) {
			return true;
		}
		return true;
	}

	/**
	 * 检查账号是否有效
	 * 
	 * @param account
	 * @return
	 */
	public static boolean checkUserName(String account) {
		if (TextUtils.isEmpty(account)) {
			return false;
		}
		// matches must cover the whole string: 1 to 50 characters, each a plus sign, digit, letter
		// or underscore.
		return account.matches("[+0-9A-Za-z_]{1,50}$");
	}

	/**
	 * 验证时间格式
	 * 
	 * @param date
	 * @return
	 */
	public static String checkValidDate(String date) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The pattern has 16 characters, so a time written as 9:5 instead of 09:05 fails on length
		// before any parsing.
		if (date.trim().length() != formatter.toPattern().length()) {
			return null;
		}
		// Non-lenient parsing rejects month 13 or minute 60 instead of rolling them over into the
		// next field.
		formatter.setLenient(false);
		try {
			formatter.parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
		return date;
	}

	/**
	 * 获取 Stream 转string
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static String converStreamToString(InputStream is) throws IOException {
		// Uses the default charset and ends every line with a newline, so CRLF becomes LF. The
		// caller closes the stream.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		return sb.toString();
	}

	/**
	 * The key is the UTF-8 bytes of privateKey and must be 16, 24 or 32 bytes long, or init throws
	 * InvalidKeyException. A wrong key usually surfaces as BadPaddingException.
	 */
	public static String deCiper(String privateKey, String enCiper) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
		byte[] key = privateKey.getBytes("utf-8");
		byte[] enCiperByte = Base64.decode(enCiper, Base64.NO_WRAP);
		Key keyObj = new SecretKeySpec(key, "AES");
		cipher.init(Cipher.DECRYPT_MODE, keyObj);
		byte[] plainTextByte = cipher.doFinal(enCiperByte);
		return new String(plainTextByte, "utf-8");
	}

	/**
	 * PKCS5 padding rounds up to the next 16-byte block, so 5 bytes of content give 16 bytes of
	 * ciphertext and 16 bytes give 32.
	 */
	public static String enCiper(String privateKey, String content) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
		byte[] key = privateKey.getBytes("utf-8");
		Key keyObj = new SecretKeySpec(key, "AES");
		cipher.init(Cipher.ENCRYPT_MODE, keyObj);
		byte[] enCiperByte = cipher.doFinal(content.getBytes("utf-8"));
		return Base64.encodeToString(enCiperByte, Base64.NO_WRAP);
	}

	public static String getStringWithAppkey(String src) {
		if (src == null) {
			return null;
		} else {
			return src + VoIPConfig.appkey;
		}
	}

	/**
	 * 获取并移除APPKEY
	 */
	public static String getStringWithOutAppKey(String src) {
		// replace removes every occurrence of the appkey, not just the suffix: with appkey k, akbk
		// becomes ab.
		boolean result = TextUtils.isEmpty(src) ? false : src.endsWith(VoIPConfig.appkey);
		if (result) {
			src = src.replace(VoIPConfig.appkey, "");
		}
		return src;
	}

	/**
	 * 判断是否为手机号码
	 * 
	 * @param account
	 * @return
	 */
	public static boolean isMobileNO(String account) {
		if (!TextUtils.isEmpty(account)) {
			return account.matches("[1]\\d{10}");
		} else {
			return false;
		}

	}

	/**
	 * @param number
	 *            小于十的数字
	 * @return string[0～9]
	 */
	public static String single2Double(int number) {
		// 7 gives 07, and 12 stays 12. -5 also stays -5, because its text is two characters long.
		String string = String.valueOf(number);
		if (string.length() == 1) {
			return "0" + string;
		} else {
			return string;
		}
	}

	/**
	 * 返回传过来字符串的的最后一个识别符兼最后一个字符之间的字符串
	 * 
	 * @param domString
	 *            原字符串
	 * @param endTag
	 *            结束标识符
	 * @return 模糊匹配 null 则直接返回
	 */
	public static String substringEndLast(String domString, String endTag) {
		if (TextUtils.isEmpty(domString) || TextUtils.isEmpty(endTag)) {
			return domString;
		}
		// The cut starts one character past where the last tag begins, so a/b/c with / gives c. A
		// missing tag gives the empty string.
		int last = domString.lastIndexOf(endTag);
		if (last == -1) {
			return "";
		} else {
			return domString.substring(last + 1, domString.length());
		}
	}

	/**
	 * 返回传过来字符串的最后一个识别符之前的字符串
	 * 
	 * @param domString
	 * @param endTag
	 * @return 无对应null 则直接返回
	 */
	public static String substringBeforeLast(String domString, String endTag) {
		if (TextUtils.isEmpty(domString) || TextUtils.isEmpty(endTag)) {
			return domString;
		}
		// a/b/c with / gives a/b. With no tag the whole string is returned, and empty arguments
		// return domString unchanged.
		int last = domString.lastIndexOf(endTag);
		if (last == -1) {
			return domString;
		} else {
			return domString.substring(0, last);
		}
	}
}
