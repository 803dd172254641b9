package SelteVia;

import java.util.Base64;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.RealmChoiceCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * A SASL PLAIN client (RFC 4616), and the base of the other SASL mechanism clients, on the JDK's
 * javax.security.sasl. Responses are base64 text.
 */
public class PlainAuth
{
	protected String mechanism = "PLAIN";
	protected String protocol = "pop";
	protected String serverName = "localhost";
	protected byte[] challenge = new byte[0];
	private int mode = 0;

	/** 1 makes this the client side of the exchange. */
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/** The response to the challenge set (PLAIN needs none) for the user, password and authorisation identity. */
	public String createResponse(String user, String password, String authorizationId) throws Pop3Exception
	{
		try
		{
			SaslClient client = Sasl.createSaslClient(new String[] {mechanism},
				authorizationId == null || authorizationId.length() == 0 ? null : authorizationId,
				protocol, serverName, null, callbacks ->
				{
					for (Callback callback : callbacks)
					{
						if (callback instanceof NameCallback)
							((NameCallback)callback).setName(user);
						else if (callback instanceof PasswordCallback)
							((PasswordCallback)callback).setPassword(password.toCharArray());
						else if (callback instanceof RealmCallback)
							((RealmCallback)callback).setText(((RealmCallback)callback).getDefaultText());
						else if (callback instanceof RealmChoiceCallback)
							((RealmChoiceCallback)callback).setSelectedIndex(0);
					}
				});
			if (client == null)
				throw new Pop3Exception(10001, "SASL mechanism " + mechanism + " is not available.");
			byte[] response = client.hasInitialResponse() ? client.evaluateChallenge(new byte[0]) : client.evaluateChallenge(challenge);
			return Base64.getEncoder().encodeToString(response);
		}
		catch (SaslException e)
		{
			throw new Pop3Exception(e, 10001, "SASL " + mechanism + ": " + ErrorFormatter.format(e));
		}
	}
}
