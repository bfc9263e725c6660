package com.beldario.api;

/**
 * It is thrown when it cannot execute an action for any reason.
 */
public class CannotExecuteException extends Exception {
	/**
	 * Machine-readable tag such as "APP_NOT_FOUND" or "FILE_TYPE_ERROR", kept apart from the
	 * localized message.
	 */
	private String reason;

	public CannotExecuteException(String errorMessage, String trackingReason) {
		super(errorMessage);
		reason = trackingReason;
	}

	public String getReason() {
		return reason;
	}
}
