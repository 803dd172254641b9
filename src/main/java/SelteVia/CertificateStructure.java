package SelteVia;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/** X.509 Certificate element, kept as its encoding and read through the JDK. */
class CertificateStructure extends AbstractEncoder {
  private X509Certificate certificate;

  CertificateStructure() {
    tag = 0x30;
  }

  X509Certificate toX509() {
    if (certificate == null) {
      try {
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(toByteArray()));
      } catch (Exception e) {
        throw new ErrorFormatter(e, 271, "Invalid certificate: " + ErrorFormatter.describe(e));
      }
    }
    return certificate;
  }
}
