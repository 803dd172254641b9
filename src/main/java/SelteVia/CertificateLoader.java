package SelteVia;

/** A certificate store that loads from encoded data and finds a certificate by name. */
interface CertificateLoader {
  void load(int type, byte[] data, String password);

  CertificateInfo findCertificate(String name, byte[] encoded);
}
