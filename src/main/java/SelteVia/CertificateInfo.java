/*
 * Carries the details of one certificate as a mutable bean: its encoded bytes, an integer version,
 * display strings for subject, issuer, serial number, validity, key algorithm, friendly name, MD5
 * and SHA-1 fingerprints and key usage, and a Vector of extensions. The constructor is
 * package-private, and the loader in this package creates an instance and fills it through the
 * setters. Each string field starts as an empty string and version starts as 0, so a getter
 * returns null only if null was set.
 */
package SelteVia;

import java.util.Vector;

public class CertificateInfo
{
  /**
   * Holds the shared Constants.EMPTY_BYTES array until setCertificate runs.
   */
  private byte[] certificate = Constants.EMPTY_BYTES;
  private int version = 0;
  private String subjectName = "";
  private String issuerName = "";
  private String serialNumber = "";
  private String certificateName = "";
  private String validFrom = "";
  private String validTo = "";
  private String keyAlgorithm = "";
  private String friendlyName = "";
  private String md5Fingerprint = "";
  private String sha1Fingerprint = "";
  private String keyUsage = "";
  /**
   * Raw Vector; its element type is whatever the caller of setExtensions supplies.
   */
  private Vector extensions = new Vector();
  
  CertificateInfo() {}
  
  /**
   * Returns the stored array itself, so a caller that writes into it changes this object.
   */
  public byte[] getCertificate()
  {
    return this.certificate;
  }
  
  /**
   * Stores the result of Base64Encoder.copyBytes rather than the argument.
   */
  public void setCertificate(byte[] certificate)
  {
    this.certificate = Base64Encoder.copyBytes(certificate);
  }
  
  public String getSubjectName()
  {
    return this.subjectName;
  }
  
  public void setSubjectName(String subjectName)
  {
    this.subjectName = subjectName;
  }
  
  public String getIssuerName()
  {
    return this.issuerName;
  }
  
  public void setIssuerName(String issuerName)
  {
    this.issuerName = issuerName;
  }
  
  public Vector getExtensions()
  {
    return this.extensions;
  }
  
  /**
   * Keeps the given reference, so the caller and this object share one Vector; passing null makes
   * getExtensions return null.
   */
  public void setExtensions(Vector extensions)
  {
    this.extensions = extensions;
  }
  
  public String getSerialNumber()
  {
    return this.serialNumber;
  }
  
  public void setSerialNumber(String serialNumber)
  {
    this.serialNumber = serialNumber;
  }
  
  public String getCertificateName()
  {
    return this.certificateName;
  }
  
  public void setCertificateName(String certificateName)
  {
    this.certificateName = certificateName;
  }
  
  public String getValidFrom()
  {
    return this.validFrom;
  }
  
  public void setValidFrom(String validFrom)
  {
    this.validFrom = validFrom;
  }
  
  public int getVersion()
  {
    return this.version;
  }
  
  public void setVersion(int version)
  {
    this.version = version;
  }
  
  public String getValidTo()
  {
    return this.validTo;
  }
  
  public void setValidTo(String validTo)
  {
    this.validTo = validTo;
  }
  
  public String getKeyAlgorithm()
  {
    return this.keyAlgorithm;
  }
  
  public void setKeyAlgorithm(String keyAlgorithm)
  {
    this.keyAlgorithm = keyAlgorithm;
  }
  
  public String getFriendlyName()
  {
    return this.friendlyName;
  }
  
  public void setFriendlyName(String friendlyName)
  {
    this.friendlyName = friendlyName;
  }
  
  public String getMd5Fingerprint()
  {
    return this.md5Fingerprint;
  }
  
  public void setMd5Fingerprint(String md5Fingerprint)
  {
    this.md5Fingerprint = md5Fingerprint;
  }
  
  public String getSha1Fingerprint()
  {
    return this.sha1Fingerprint;
  }
  
  public void setSha1Fingerprint(String sha1Fingerprint)
  {
    this.sha1Fingerprint = sha1Fingerprint;
  }
  
  public String getKeyUsage()
  {
    return this.keyUsage;
  }
  
  public void setKeyUsage(String keyUsage)
  {
    this.keyUsage = keyUsage;
  }
}
