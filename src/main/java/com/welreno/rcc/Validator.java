/*
 * Matches the whole text, not just a part of it, against Android's built-in e-mail address
 * pattern.
 */
package com.welreno.rcc;

import android.util.Patterns;

public class Validator {
	/**
	 * True for a well-formed e-mail address such as "name@example.com"; false for null or any
	 * other text.
	 */
	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
