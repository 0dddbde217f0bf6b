/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package com.ralsadex.base.session;

public class UnAuthorizedException extends RuntimeException {
	public UnAuthorizedException() {
		super();
	}

	public UnAuthorizedException(String detailMessage) {
		super(detailMessage);
	}
}
