package SelteVia;

/**
 * Base of the MIME message classes: the byte constants, the header codec, the lock an owner
 * shares with the message, and the "name[=value]" configuration entry.
 */
public class MessageBase
{
	protected static final byte[] EMPTY_BYTES = new byte[0];
	protected static final byte[] CRLF_BYTES = {13, 10};
	/** The blank line that ends a header block. */
	protected static final byte[] LINE_DELIMITER = {13, 10, 13, 10};

	protected TextEncoder headerCodec = new TextEncoder();
	/** The owner's lock, or the message itself when there is no owner. */
	protected Object adapter;

	public MessageBase(Object owner)
	{
		adapter = owner != null ? owner : this;
	}

	/** Sets ("name=value") or reads ("name") one option; see getOrSetOption. */
	public String config(String setting) throws Pop3Exception
	{
		return getOrSetOption(new SettingsReader(setting));
	}

	/** The base knows the header charset ("Charset") and "GUIAvailable"; other names are refused. */
	protected String getOrSetOption(SettingsReader settings) throws Pop3Exception
	{
		if (settings.hasOption("Charset"))
		{
			if (settings.isGetter())
				return headerCodec.getCharset();
			headerCodec.setCharset(settings.getStringValue());
			return "";
		}
		// No dialogs are ever shown, so "GUIAvailable" is taken and changes nothing.
		if (settings.hasOption("GUIAvailable"))
			return settings.isGetter() ? "false" : "";
		throw new Pop3Exception(285, "Unknown configuration setting.");
	}
}
