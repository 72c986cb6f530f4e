/*
 * Checks with one regular expression, compiled once, whether a string has the shape of an email
 * address.
 */
package com.telnotor.zapvox.example;

import java.util.regex.Pattern;

public class Utility {
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");

	public static boolean validate(String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}
}
