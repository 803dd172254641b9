package SelteVia;

/**
 * Exception thrown when processing
 */
public class ProcessingException
    extends Exception {
  /**
   * Default constructor.
   */
  public ProcessingException() {
    super();
  }

  /**
   * Constructor with message
   * 
   * @param message Message associated with the exception.
   */
  public ProcessingException(String message) {
    super(message);
  } // ProcessingException(String)
}
