package au.com.zalrotro.fas3desktop;

/**
 * Thrown when a step has already been done, such as adding a certificate that the file already
 * holds.
 */
public class PreviouslyCompleteException extends Exception {

	private static final long serialVersionUID = 1L;

	public PreviouslyCompleteException(String message) {
		super(message);
	}
}
