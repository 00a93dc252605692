/*
 * Holds the outcome of one send attempt: a success flag that stays false until set, and an error
 * message that stays empty until set.
 */
package com.qihoo.sdk.report.network;

public class SendResult {
	private boolean success = false;

	private String errorMessage = "";

	public void setErrorMessage(final String message) {
		errorMessage = message;
	}

	public void setSuccess(final boolean result) {
		success = result;
	}

	public boolean getSuccess() {
		return success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
