package SelteVia;

/** The statement a session's variables are set from: SessionVariables.propagate reads its text. */
public interface SessionOwner {
  String getText();
}
