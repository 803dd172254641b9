package SelteVia;

/** Thrown by rsb:if action="continue" to go on with the next round of the enclosing loop. */
public class ContinueSignal extends SqlException {
  public ContinueSignal(RsbElement element) {
    super("rsb:continue", "rsb:continue used outside of a loop.");
  }
}
