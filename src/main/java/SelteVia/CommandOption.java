/*
 * Describes one command-line option: a long name and optional short name, a description, an
 * argument limit and argument name, and required and repeatable flags. It collects the values
 * parsed for it, which build up through addValue until clearValues empties them.
 */
package SelteVia;

import java.util.Vector;

public class CommandOption {
	CommandOption(String longName, String desc) {
		// Allows one argument and no short name.
		this(longName, null, 1, desc);
	}

	CommandOption(String longName, int maxargs, String desc) {
		this(longName, null, maxargs, desc);
	}

	CommandOption(String longName, String shorName, int maxargs, String desc) {
		this.longName = longName;
		this.shortName = shorName;
		this.maxArgs = maxargs;
		this.description = desc;
	}

	public void addValue(String value) {
		this.values.add(value);
	}

	public void clearValues() {
		this.values.clear();
	}

	public boolean isRequired() {
		return required;
	}

	public String getDisplayName() {
		// Falls back to the short name only when the long name is null.
		return (longName == null) ? shortName : longName;
	}

	public String getArgName() {
		return argName;
	}

	public String getLongName() {
		return longName;
	}

	public String getShortName() {
		return shortName;
	}

	/**
	 * Returns the stored vector itself, so changes made through it affect this option's values.
	 */
	public Vector<String> getValues() {
		return values;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * True only for a positive limit.
	 */
	public boolean hasArgs() {
		return (maxArgs > 0);
	}

	public boolean hasArgName() {
		return ((argName != null) && (argName.length() > 0));
	}

	public boolean hasShortName() {
		return (shortName != null);
	}

	public boolean isRepeatable() {
		return repeatable;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setRepeatable(boolean repeatable) {
		this.repeatable = repeatable;
	}

	public void setMaxArgs(int maxArgs) {
		this.maxArgs = maxArgs;
	}

	public void setArgName(String argName) {
		this.argName = argName;
	}

	/**
	 * argName starts as "arg", so hasArgName is true until setArgName sets it to null or empty.
	 */
	private String longName, shortName, argName = "arg", description;

	private boolean required;

	private boolean repeatable;

	private int maxArgs = -1;

	private Vector<String> values = new Vector<String>();

	public static final int UNLIMITED = -1;
}
