package SelteVia;

/** The TLS events of an HTTP request: the server's certificate to accept, and the TLS status. */
public interface HttpEventListener {
  void onServerAuthentication(byte[] encoded, String subject, String issuer, String status, boolean[] accept);

  void onSslStatus(String value);
}
