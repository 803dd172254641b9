package SelteVia;

/** The session a program opens to run scripts: an RsbSession over a base directory of scripts. */
public class DefaultRsbSession extends RsbSession {
  public DefaultRsbSession() throws SqlException {
    super();
  }

  public DefaultRsbSession(String scriptsBasePath, String libDir) throws SqlException {
    super(scriptsBasePath, libDir);
  }

  public DefaultRsbSession(String scriptsBasePath, String libDir, Listener listener) throws SqlException {
    super(scriptsBasePath, libDir, listener);
  }
}
