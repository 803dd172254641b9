/*
 * Wraps a java.net.URI that is parsed once in the constructor, which throws URISyntaxException on
 * bad input. The getters pass through to the URI, and getEffectivePort falls back to a default
 * port chosen by scheme.
 */
package SelteVia;

import java.net.URI;
import java.net.URISyntaxException;

/* The UriParts class breaks down a URI into its various parts.
 */
public class UriParts {
	private URI uri;

	public UriParts(String uriString) throws URISyntaxException {
		this.uri = new URI(uriString);
	}
	
	public String getHost() {
		return this.uri.getHost();
	}
	
	public String getPath() {
		return this.uri.getPath();
	}
	
	public String getResourcePath() {
		return this.uri.getPath();
	}
	
	public int getEffectivePort() {
		return (this.uri.getPort() > 0 ? this.uri.getPort() : defaultPort());
	}
	
	private int defaultPort() {
		
		String scheme = this.getScheme();
		
		int port = -1;
		
		if ("http".equals(scheme))
			port = 80;
		else if("https".equals(scheme))
			port = 443;
		else if("ftp".equals(scheme))
			port = 21;
		else if("ssh".equals(scheme))
			port = 22;
		
		return port;
	}
	
	public String getScheme() {
		return this.uri.getScheme();
	}
	public boolean isDefaultPort() {
		return getEffectivePort() == defaultPort();
	}

}
