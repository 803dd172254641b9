package SelteVia;

/**
 * Ends the keep-alive HTTP connection of a connection id (usehttpkeepalive/connectionid). The
 * HTTP client leaves idle connections to the JDK's pool, which closes them itself, so nothing is
 * held here to close; the operation returns no rows.
 */
public class CloseConnectionOperation implements ActionInterface {

	@Override
	public String getInfo() {
		return "<rsb:info desc='Closes the HTTP connection kept alive for the connection id.'><input name='connectionid' desc='The id of the connection.' /></rsb:info>";
	}

	@Override
	public void execute(OperationContext context) throws CacheException {
	}
}
