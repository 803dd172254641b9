/*
 * Holds the settings of one trace event as strings, all starting empty, with enabled true and
 * event type 0. setEventType is the only setter that checks its input and the only member that
 * throws Pop3Exception. parseParameters splits the comma-separated parameters text into the
 * parallel keys and values vectors, which stay null until it is first called.
 */
package SelteVia;

import java.util.StringTokenizer;
import java.util.Vector;

public class TraceEventConfig implements Cloneable {
	private String name;

	private String source;

	private String sourceType;

	private String destination;

	private String destinationType;

	private String owner;

	private String parameters;

	private String filter;

	private String label;

	private int eventType;

	private boolean enabled;

	/**
	 * keys and values are parallel: entry i of values belongs to entry i of keys. Both are
	 * replaced on each parseParameters call.
	 */
	public Vector keys;

	public Vector values;

	public TraceEventConfig() {
		this.name = "";
		this.source = "";
		this.sourceType = "";
		this.destination = "";
		this.destinationType = "";
		this.owner = "";
		this.parameters = "";
		this.filter = "";
		this.label = "";
		this.eventType = 0;
		this.enabled = true;
	}

	public void setEnabled(boolean value) throws Pop3Exception {
		this.enabled = value;
	}

	public void setName(String value) throws Pop3Exception {
		this.name = value;
	}

	public void setSource(String value) throws Pop3Exception {
		this.source = value;
	}

	public void setSourceType(String value) throws Pop3Exception {
		this.sourceType = value;
	}

	public void setDestination(String value) throws Pop3Exception {
		this.destination = value;
	}

	public void setDestinationType(String value) throws Pop3Exception {
		this.destinationType = value;
	}

	public void setOwner(String value) throws Pop3Exception {
		this.owner = value;
	}

	public void setParameters(String value) throws Pop3Exception {
		this.parameters = value;
	}

	public void setFilter(String value) throws Pop3Exception {
		this.filter = value;
	}

	public void setLabel(String value) throws Pop3Exception {
		this.label = value;
	}

	public void setEventType(int value) throws Pop3Exception {
		// Only 0 to 4 are accepted. For example, 5 or -1 throws with code 222 and leaves the old
		// value.
		if (value < 0 || value >= 5)
			throw new Pop3Exception(222, "Invalid EventType enumeration.");
		this.eventType = value;
	}

	public boolean isEnabled() throws Pop3Exception {
		return this.enabled;
	}

	public String getName() throws Pop3Exception {
		return this.name;
	}

	public String getSource() throws Pop3Exception {
		return this.source;
	}

	public String getSourceType() throws Pop3Exception {
		return this.sourceType;
	}

	public String getDestination() throws Pop3Exception {
		return this.destination;
	}

	public String getDestinationType() throws Pop3Exception {
		return this.destinationType;
	}

	public String getOwner() throws Pop3Exception {
		return this.owner;
	}

	public String getParameters() throws Pop3Exception {
		return this.parameters;
	}

	public String getFilter() throws Pop3Exception {
		return this.filter;
	}

	public String getLabel() throws Pop3Exception {
		return this.label;
	}

	public int getEventType() throws Pop3Exception {
		return this.eventType;
	}

	public void parseParameters() throws Pop3Exception {
		this.keys = new Vector<>();
		this.values = new Vector<>();
		// StringTokenizer skips empty pieces, so "a,,b" yields two entries. A null parameters
		// string makes the constructor throw.
		StringTokenizer st = new StringTokenizer(this.parameters, ",", false);
		String nextTok, key, value;
		int idx;
		while (st.hasMoreTokens()) {
			nextTok = st.nextToken();
			idx = nextTok.indexOf("=");
			// A piece without "=" becomes a key with an empty value.
			if (idx == -1) {
				this.keys.add(nextTok.trim());
				this.values.add("");
			} else {
				// The split is at the first "=", so "c=x=y" gives key "c" and value "x=y". Both
				// parts are trimmed.
				key = ByteUtil.substring(nextTok, 0, idx).trim();
				value = ByteUtil.substringFrom(nextTok, idx + 1).trim();
				this.keys.add(key);
				this.values.add(value);
			}
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so a clone shares the keys and values vectors with
		// its source until either calls parseParameters.
		return super.clone();
	}
}
