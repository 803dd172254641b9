package SelteVia;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Base of the certificate stores: the loaded certificates (CertificateEntry) and the text of their
 * fields. A certificate's friendly name is its subject's common name, else the whole subject.
 */
abstract class CertificateStore {
  protected Vector certificates = new Vector();
  protected String friendlyName = "";
  protected byte[] encodedCertificate = Constants.EMPTY_BYTES;
  private static final String[] KEY_USAGES = {"digitalSignature", "nonRepudiation", "keyEncipherment",
      "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};

  protected String getFriendlyName(CertificateStructure certificate) {
    try {
      List<Rdn> rdns = new LdapName(certificate.toX509().getSubjectX500Principal().getName()).getRdns();
      for (int i = rdns.size() - 1; i >= 0; i--) {
        if (rdns.get(i).getType().equalsIgnoreCase("CN")) {
          return rdns.get(i).getValue().toString();
        }
      }
    } catch (Exception e) {
      // no common name to be had: the subject stands for it
    }
    return getSubject(certificate);
  }

  protected byte[] getEncoded(CertificateStructure certificate) {
    return certificate.toByteArray();
  }

  protected String getSubject(CertificateStructure certificate) {
    return certificate.toX509().getSubjectX500Principal().toString();
  }

  protected String getIssuer(CertificateStructure certificate) {
    return certificate.toX509().getIssuerX500Principal().toString();
  }

  /** The OIDs of the certificate's extensions, critical ones first. */
  protected Vector getExtensions(CertificateStructure certificate) {
    Vector extensions = new Vector();
    if (certificate.toX509().getCriticalExtensionOIDs() != null) {
      extensions.addAll(certificate.toX509().getCriticalExtensionOIDs());
    }
    if (certificate.toX509().getNonCriticalExtensionOIDs() != null) {
      extensions.addAll(certificate.toX509().getNonCriticalExtensionOIDs());
    }
    return extensions;
  }

  protected String getSerialNumber(CertificateStructure certificate) {
    return certificate.toX509().getSerialNumber().toString(16);
  }

  protected String getValidFrom(CertificateStructure certificate) {
    return formatDate(certificate.toX509().getNotBefore());
  }

  protected String getValidTo(CertificateStructure certificate) {
    return formatDate(certificate.toX509().getNotAfter());
  }

  protected int getVersion(CertificateStructure certificate) {
    return certificate.toX509().getVersion();
  }

  protected String getKeyAlgorithm(CertificateStructure certificate) {
    return certificate.toX509().getPublicKey().getAlgorithm();
  }

  /** The key usages the certificate names, comma separated. */
  protected String getKeyUsage(CertificateStructure certificate) {
    boolean[] usage = certificate.toX509().getKeyUsage();
    StringBuilder text = new StringBuilder();
    for (int i = 0; usage != null && i < usage.length && i < KEY_USAGES.length; i++) {
      if (usage[i]) {
        text.append(text.length() > 0 ? ", " : "").append(KEY_USAGES[i]);
      }
    }
    return text.toString();
  }

  private static String formatDate(Date date) {
    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }
}
