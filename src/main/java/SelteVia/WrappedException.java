package SelteVia;

/**
 * Unchecked exception carrying the error code of a BitStreamException.
 */
public class WrappedException extends RuntimeException {
	/**
	 * Skips BitStreamException wrappers to find the underlying cause.
	 */
	private static Throwable unwrapCause(Throwable cause) {
		// Skips every nested BitStreamException. The result is the first other throwable, or null
		// if the chain ends.
		while (cause != null && cause instanceof BitStreamException) {
			cause = cause.getCause();
		}
		return cause;
	}
	
	/**
	 * The error code.
	 */
	private int errorCode;

	/**
	 * Return the error code.
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Initialize the exception from the bitstream exception.
	 */
	public WrappedException(BitStreamException e) {
		// Message and error code come from the outermost exception, not the unwrapped cause.
		super(e.getMessage(), unwrapCause(e));
		errorCode = e.getErrorCode();
	}
}
