package SelteVia;

/** An error of the data-access layer (a value that does not convert, a failed schema read ...). */
public class AdoException extends ErrorFormatter {
  public AdoException(String message) {
    super(message);
  }
}
