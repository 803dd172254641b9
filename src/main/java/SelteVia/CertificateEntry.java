package SelteVia;

/** A certificate held by a certificate store, with the name it was stored under. */
class CertificateEntry {
  CertificateStructure certificate;
  String name = "";
}
