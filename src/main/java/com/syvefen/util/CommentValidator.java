/*
 * Checks comment text against fixed rules in order and reports only the first rule it breaks, with
 * valid true exactly when no rule fails.
 */
package com.syvefen.util;

public class CommentValidator {

	public ValidationResult validate(String text) {
		String errorMessage = null;

		if (text == null || text.length() < 1) {
			errorMessage = "The comment cannot be empty";
		} else if (text.length() > 300) {
			errorMessage = "The total length of the comment cannot exceed 300 characters";
		} else if (!hasValidHashtagCount(text)) {
			errorMessage = "The comment cannot contain more than 4 hashtags";
		} else if (!hasValidUrlCount(text)) {
			errorMessage = "The comment cannot contain more than 1 URL";
		} else if (!isNotAllCaps(text)) {
			errorMessage = "The comment cannot consist of all capital letters";
		}

		return new ValidationResult(errorMessage == null, errorMessage);
	}

	private boolean hasValidHashtagCount(String text) {
		// Counts every '#' character, so "##tag" counts as two hashtags.
		int count = text.length() - text.replace("#", "").length();
		if (count > 4) {
			return false;
		}
		return true;
	}

	private boolean hasValidUrlCount(String text) {
		int count = (text.length() - text.replace("http://", "").length()) / "http://".length()
				+ (text.length() - text.replace("https://", "").length()) / "https://".length();
		if (count > 1) {
			return false;
		}
		return true;
	}

	private boolean isNotAllCaps(String text) {
		int upperCaseCount = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isUpperCase(c)) {
				upperCaseCount += 1;
			}
		}

		// Any character that is not uppercase, such as a space or digit, lets the text pass: "ABC"
		// fails, "AB C" passes.
		if (upperCaseCount < text.length()) {
			return true;
		} else {
			return false;
		}
	}

}
