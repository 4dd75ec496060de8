/*
 * Tells whether a string contains any Han-script character.
 */
package com.brivinia.customer.product.start.utils;

public class CharUtils {

	/**
	 * 字符串中是否含有中文字符
	 */
	public static boolean isChinese(String str) {
		// Null gives false; a single Han code point anywhere gives true.
		return str != null && str.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
	}
}
