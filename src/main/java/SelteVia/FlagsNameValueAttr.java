package SelteVia;

class FlagsNameValueAttr extends MessageElement {
	private int flags; //32-bit flags.
	private MessageBuffer name = new MessageBuffer(); 
	private MessageBuffer value = new MessageBuffer(); //Name and Value strings; their 16-bit lengths follow the flags.

	public FlagsNameValueAttr() {
		super();
		initElement( 20, false);
		flags = 0;
	}

	
	/** Gets the flags from the attribute. */
	public int getFlags() {
		ensureParsed();
		return flags;
	}

	/** Gets the name of the attribute. */
	public String getName() {
		ensureParsed();
		return name.asString();
	}

	/** Gets the value of the attribute. */
	public String getValue() {
		ensureParsed();
		return value.asString();
	}

	@Override
	protected void marshal(MessageBuffer msg) throws HttpErrorException {
		// Strings are encoded into scratch buffers first, so their byte lengths are known before
		// the length fields are written.
		MessageBuffer n = new MessageBuffer();
		MessageBuffer v = new MessageBuffer();
		writeString(n, name.asString());
		writeString(v, value.asString());
		// Wire layout is 4-byte flags, 2-byte name length, 2-byte value length, then the name and
		// value bytes; unmarshal must read in this same order.
		writeInt(msg, flags, 4); //Write the 32-bit flags.
		writeInt(msg, n.length(), 2); // Length of Name string: 16-bit integer.
		writeInt(msg, v.length(), 2); // Length of Value string: 16-bit integer.
		msg.append(n.getBytes(), n.length());
		msg.append(v.getBytes(), v.length());
	}

	/** Unmarshals the data from the message buffer. */
	@Override
	protected void unmarshal() throws HttpErrorException {
		// Reads the fields in the order marshal writes them; both lengths come before either
		// string.
		flags = readInt(4); //32-bit flags.
		int namel = readInt(2);
		int vall = readInt(2);
		// Cleared before each read so contents from an earlier parse are dropped.
		name.clear();
		readBytes(name, namel);
		value.clear();
		readBytes(value, vall);
	}

	/** Constructs a String dump of this message. */
	@Override
	public String toString() {
		super.toString();
		dumpText.append("\r\n\t\t\tFlags: ");
		dumpText.append(getFlags());
		dumpText.append( "\r\n\t\t\tName: ");
		dumpText.append(getName());
		dumpText.append( "\r\n\t\t\tValue: ");
		dumpText.append(getValue());
		return dumpText.asString();
	}
}
