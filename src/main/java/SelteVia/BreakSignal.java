package SelteVia;

/** Thrown by rsb:break (or rsb:if action="break") to leave the enclosing loop or script. */
public class BreakSignal extends SqlException {
  public BreakSignal(RsbElement element) {
    super("rsb:break", "rsb:break used outside of a loop.");
  }
}
