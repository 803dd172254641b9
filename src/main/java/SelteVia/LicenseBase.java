package SelteVia;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The licence code: this machine's node id, the local check of a product key against the product's
 * signature, and the verification of the installed licence file (REGEDIT4 data named after the
 * driver jar, beside it). It refuses whatever it cannot verify.
 */
public class LicenseBase {
  static final String PRODUCT_CODE = "DBRBV";
  static final String SIGNATURE = "TRzzhGq2Ajklas4u";
  static final String CHECK_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

  public LicenseBase() {
  }

  /** The id of this machine: a digest of its host name and its network hardware addresses. */
  public static String LIC_GETNODEID() throws Exception {
    TreeMap<String, byte[]> ids = new TreeMap<String, byte[]>();
    for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
      if (!ni.isLoopback() && !ni.isVirtual() && ni.getHardwareAddress() != null) {
        ids.put(ni.getName(), ni.getHardwareAddress());
      }
    }
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    String host;
    try {
      host = InetAddress.getLocalHost().getHostName();
    } catch (Exception e) {
      host = StringUtil2.nullToEmpty(System.getenv("HOSTNAME"));
    }
    md.update(host.getBytes(StandardCharsets.UTF_8));
    for (byte[] id : ids.values()) {
      md.update(id);
    }
    StringBuilder sb = new StringBuilder();
    byte[] d = md.digest();
    for (int i = 0; i < 8; i++) {
      sb.append(String.format("%02X", d[i] & 0xff));
    }
    return sb.toString();
  }

  /** Mixes the two product code characters into the signature seed, up to its terminating 0. */
  public static void prepareSignature(byte[] signature, byte first, byte second) {
    for (int i = 0; i < signature.length && signature[i] != 0; i++) {
      signature[i] = (byte) (signature[i] + ((i & 1) == 0 ? first : second));
    }
  }

  /** Puts a serial in its canonical form in place, from offset up to its terminating 0: letters in upper case. */
  public static void transformSerial(byte[] serial, int offset) {
    for (int i = offset; i < serial.length && serial[i] != 0; i++) {
      if (serial[i] >= 'a' && serial[i] <= 'z') {
        serial[i] -= 32;
      }
    }
  }

  /**
   * Verifies a serial: its validation key must be the check characters of an HMAC-SHA256 over the
   * serial and data, keyed with the prepared signature (each up to its terminating 0). Returns 0
   * when it verifies, 1 when there is no serial or validation key, 2 when they do not match.
   */
  public static int LIC_VERSIG(byte[] serial, byte[] data, byte[] validateKey, byte[] signature) throws Exception {
    String key = terminated(validateKey);
    String sno = terminated(serial);
    if (key.length() < 6 || sno.length() == 0) {
      return 1;
    }
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(terminated(signature).getBytes(StandardCharsets.ISO_8859_1), "HmacSHA256"));
    mac.update(sno.getBytes(StandardCharsets.ISO_8859_1));
    byte[] d = mac.doFinal(terminated(data).getBytes(StandardCharsets.ISO_8859_1));
    StringBuilder check = new StringBuilder();
    for (int i = 0; i < key.length(); i++) {
      check.append(CHECK_CHARS.charAt(d[i % d.length] & 31));
    }
    return MessageDigest.isEqual(check.toString().getBytes(StandardCharsets.ISO_8859_1), key.getBytes(StandardCharsets.ISO_8859_1)) ? 0 : 2;
  }

  /**
   * Verifies the licence file of the driver that owner (a Class, or null for this one) belongs to:
   * REGEDIT4 data whose "Signature", made by the licence server, verifies its "Key" for this
   * machine's "NodeId". Throws when it does not, with status[0] 1 (no file), 2 (no licence data),
   * 3 (another machine) or 4 (signature). kind, info, silent and days are not used here.
   */
  public static void checkMachineKey(int kind, Object owner, int[] status, String[] info, boolean silent, int[] days) throws Exception {
    File file = licenseFile(owner instanceof Class ? (Class) owner : LicenseBase.class);
    status[0] = 1;
    if (!file.isFile()) {
      throw ErrorFactory.create("LicenseException", "No license was found at {0}.", new Object[]{file.getPath()});
    }
    String data = StringUtil2.readFile(file.getPath());
    String nodeId = regValue(data, "NodeId");
    String key = regValue(data, "Key");
    String signature = regValue(data, "Signature");
    status[0] = 2;
    if (!data.contains("REGEDIT4") || nodeId == null || key == null || signature == null) {
      throw ErrorFactory.create("LicenseException", "The file {0} holds no license data.", new Object[]{file.getPath()});
    }
    status[0] = 3;
    if (!nodeId.equals(LIC_GETNODEID())) {
      throw ErrorFactory.create("LicenseException", "The license was issued for another machine.", new Object[0]);
    }
    status[0] = 4;
    // Only the licence server signs licence files, and the key that verifies its signature is not
    // part of this build: no licence file verifies here.
    throw ErrorFactory.create("LicenseException", "The license signature is not valid.", new Object[0]);
  }

  /** The .lic file named after the jar holding c, beside it, or at the root of c's class directory. */
  static File licenseFile(Class c) throws Exception {
    File location = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
    if (location.isFile()) {
      return new File(location.getPath().replaceAll("\\.jar$", "") + ".lic");
    }
    return new File(location, "cdata.jdbc.googlebigquery.lic");
  }

  private static String regValue(String data, String name) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?m)^\"" + name + "\"=\"([^\"]*)\"").matcher(data);
    return m.find() ? m.group(1) : null;
  }

  private static String terminated(byte[] b) {
    int n = 0;
    while (n < b.length && b[n] != 0) {
      n++;
    }
    return new String(b, 0, n, StandardCharsets.ISO_8859_1);
  }
}
