/*
 * Checked exception that carries only a message, with no extra fields or behaviour.
 */
package au.com.zalrotro.fas3desktop;

public class WaitException extends Exception {
	public WaitException(String message) {
		super(message);
	}
}
