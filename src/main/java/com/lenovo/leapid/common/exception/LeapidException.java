/*
 * A checked error that carries a message and an optional numeric code, which stays 0 when no code
 * is given.
 */
package com.lenovo.leapid.common.exception;

public class LeapidException extends Exception {

	private int code;

	public LeapidException(String message) {
		super(message);
	}

	public LeapidException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
