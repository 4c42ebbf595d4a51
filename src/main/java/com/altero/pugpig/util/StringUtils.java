package com.altero.pugpig.util;

public class StringUtils {

	// At most the first n characters
	public static String prefix(String s, int n) {
		return s == null || s.length() <= n ? s : s.substring(0, n);
	}

	// At most the last n characters
	public static String suffix(String s, int n) {
		return s == null || s.length() <= n ? s : s.substring(s.length() - n);
	}
}
