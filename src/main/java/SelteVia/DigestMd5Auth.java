package SelteVia;

import java.util.Base64;

/** A SASL DIGEST-MD5 client (RFC 2831): the digest URI names the service and host, the challenge is base64 text. */
public class DigestMd5Auth extends PlainAuth
{
	public DigestMd5Auth()
	{
		mechanism = "DIGEST-MD5";
	}

	/** "service/host", e.g. "pop/mail.example.org". */
	public void setDigestUri(String uri)
	{
		int slash = uri.indexOf('/');
		protocol = uri.substring(0, slash);
		serverName = uri.substring(slash + 1);
	}

	public void setChallenge(String challenge)
	{
		this.challenge = Base64.getMimeDecoder().decode(challenge);
	}
}
