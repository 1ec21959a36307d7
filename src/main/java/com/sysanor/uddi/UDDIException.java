/*
 * Checked exception with a message and cause, for registry load failures.
 */
package com.sysanor.uddi;

public class UDDIException extends Exception {

	public UDDIException(String message, Throwable cause) {
		super(message, cause);
	}
}
