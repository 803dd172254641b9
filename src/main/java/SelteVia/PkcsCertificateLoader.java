/*
 * Loads the certificates of a PKCS#7 signed-data blob into the inherited certificates list and
 * returns the details of one chosen certificate. load takes the blob from the data itself or, for
 * type 11, from the file whose path the data holds; loadCertificates parses it and appends one
 * CertificateEntry per certificate. findCertificate picks an entry by friendly name or encoding,
 * fills a CertificateInfo, and also stores the friendly name and encoded bytes in the loader's own
 * fields.
 */
package SelteVia;

import java.io.File;
import java.io.FileInputStream;

public class PkcsCertificateLoader
  extends CertificateStore
  implements CertificateLoader
{
  protected PkcsCertificateLoader() {}
  
  @Override
  public void load(int type, byte[] data, String password)
  {
    // Type 11: the data holds the path of the file to read.
    if (type == 11)
    {
      File file = new File(Base64Encoder.decodeString(data));
      if (!file.exists()) {
        throw new ErrorFormatter(303, "Could not open file (" + file.getName() + ").");
      }
      ByteCollector collector = new ByteCollector();
      byte[] buffer = new byte[65536];
      try
      {
        FileInputStream stream = new FileInputStream(file);
        try
        {
          int read;
          // Reads until read reports no bytes, appending each chunk of up to 64 KiB.
          while ((read = stream.read(buffer)) > 0) {
            collector.append(buffer, 0, read);
          }
        }
        finally
        {
          stream.close();
        }
      }
      catch (Exception e)
      {
        // Any failure while opening, reading or closing the file becomes error 305.
        throw new ErrorFormatter(305, "Could not read file (" + file.getName() + ").");
      }
      data = collector.toByteArray();
    }
    loadCertificates(data);
  }
  
  private void loadCertificates(byte[] data)
  {
    Pkcs7Message message = new Pkcs7Message();
    message.parse(data);
    if (!(message.contentInfo.content instanceof SignedData)) {
      throw new ErrorFormatter(271, "Blob is not a correct PKCS7 structure.");
    }
    SignedData signedData = (SignedData)message.contentInfo.content;
    // Entries are appended without clearing the list, so repeated load calls add to it.
    for (int i = 0; i < signedData.certificates.size(); i++)
    {
      CertificateEntry entry = new CertificateEntry();
      CertificateStructure certificate = (CertificateStructure)signedData.certificates.items.get(i);
      entry.certificate = certificate;
      this.certificates.add(entry);
    }
  }
  
  @Override
  public CertificateInfo findCertificate(String name, byte[] encoded)
  {
    CertificateEntry match = null;
    for (int i = 0; i < this.certificates.size(); i++)
    {
      CertificateEntry entry = (CertificateEntry)this.certificates.get(i);
      String entryName = getFriendlyName(entry.certificate);
      // Later entries can override earlier ones: "*" ends on the last entry, an equalsIgnoreCase
      // name match replaces any earlier match, and a substring match counts only while nothing has
      // matched yet. For name "cert" with entries "Root CA" then "My Cert", the lowercased indexOf
      // finds it in "my cert", so the second entry is chosen.
      if (name.equals("*")) {
        match = entry;
      } else if (Base64Encoder.equalsIgnoreCase(entryName, name)) {
        match = entry;
      } else if ((match == null) && (entryName.toLowerCase().indexOf(name.toLowerCase()) > -1)) {
        match = entry;
      }
      // Runs for every entry after the name tests, so an entry whose encoding equals the given
      // bytes wins over any name match.
      if (Base64Encoder.bytesEqual(encoded, getEncoded(entry.certificate))) {
        match = entry;
      }
    }
    CertificateInfo info = new CertificateInfo();
    if (match != null)
    {
      this.friendlyName = getFriendlyName(match.certificate);
      byte[] certificateBytes = getEncoded(match.certificate);
      info.setCertificate(certificateBytes);
      info.setSubjectName(getSubject(match.certificate));
      info.setIssuerName(getIssuer(match.certificate));
      info.setExtensions(getExtensions(match.certificate));
      info.setSerialNumber(getSerialNumber(match.certificate));
      info.setCertificateName(match.name);
      info.setValidFrom(getValidFrom(match.certificate));
      info.setVersion(getVersion(match.certificate));
      info.setValidTo(getValidTo(match.certificate));
      info.setKeyAlgorithm(getKeyAlgorithm(match.certificate));
      info.setFriendlyName(this.friendlyName);
      info.setMd5Fingerprint(HashUtil.digestHex("MD5", certificateBytes));
      info.setSha1Fingerprint(HashUtil.digestHex("SHA1", certificateBytes));
      info.setKeyUsage(getKeyUsage(match.certificate));
      this.encodedCertificate = info.getCertificate();
      return info;
    }
    throw new ErrorFormatter(272, "Cannot find specified certificate.");
  }
}
