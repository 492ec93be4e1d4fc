/*
 * Carries whether validation passed, plus the failure message, which CommentValidator leaves null
 * on success.
 */
package com.syvefen.util;

public class ValidationResult {

	public boolean valid;
	public String message;

	public ValidationResult(boolean valid, String message) {
		this.valid = valid;
		this.message = message;
	}

}
