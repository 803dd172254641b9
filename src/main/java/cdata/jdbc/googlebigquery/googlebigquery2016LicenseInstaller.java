/*
 * Activates a license interactively from the console. install resolves a license path beside the
 * driver jar or class directory, prompts for name, email and product key, and checks a non-trial
 * key locally. It then fetches license data from the activation server and writes each line to the
 * file or to a supplied writer, then verifies the machine key, deleting the file on failure.
 * setResponseReader must be called before install, because the prompts and the final exit pause
 * read from that reader.
 */
package cdata.jdbc.googlebigquery;

import SelteVia.ErrorFactory2;
import SelteVia.LicenseBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class googlebigquery2016LicenseInstaller extends LicenseBase {

  /**
   * Wrapped in a BufferedReader so each prompt reads a whole line; it stays null until
   * setResponseReader is called.
   */
  private BufferedReader reader = null;
  /**
   * When set, the downloaded license goes here instead of to the license file, though that file is
   * still deleted after a failed verification if it exists.
   */
  private Writer licenseWriter = null;

  public googlebigquery2016LicenseInstaller() {
    super();
  }

  public void setResponseReader(Reader reader) {
    this.reader = new BufferedReader(reader);
  }

  public void setLicenseWriter(Writer licenseWriter) {
    this.licenseWriter = licenseWriter;
  }

  /**
   * Derives the path from where this class was loaded. A jar location such as "file:/dir/x.jar!/…"
   * loses "file:" and everything from "!", and becomes "/dir/x.lic". A class directory "/dir" +
   * class path becomes "/dir/cdata.jdbc.googlebigquery.lic". The result is URL-decoded, so %20
   * turns back into a space.
   */
  public String getLicenseFile() {
    String machine = "/" + googlebigquery2016LicenseInstaller.class.getName().replace('.', '/') + ".class";
    String file = googlebigquery2016LicenseInstaller.class.getResource(machine).getFile();
    int i1 = 0;
    if (file.startsWith("file:")) {
      i1 = 5;
    }
    int i2 = file.indexOf("!");
    if (i2 > -1) {
      file = file.substring(i1, i2);
      // The "$" anchor renames only a trailing ".jar".
      file = file.replaceAll("\\.jar$", ".lic");
    }
    else {
      file = file.substring(i1);
      file = file.replaceAll(machine, "/cdata.jdbc.googlebigquery.lic");
    }
    return URLDecoder.decode(file);
  }

  public void install() {
    File licenseFile = null;
    PrintWriter w = null;

    try {
      try {
        // If the class location cannot be resolved, this is reported as a missing jar and install
        // stops; the outer finally still waits for a key press.
        licenseFile = new File(getLicenseFile());
      }
      catch (Exception e) {
        System.out.println(ErrorFactory2.localize("Could not find {0}.jdbc.{1}.jar.", new Object[]{"Examplesoft", "googlebigquery"}));
        return;
      }

      String productcode = "DBRBV";
      // Later parameters are added with encodeParam, which supplies the leading "&", so the base
      // URL already carries the first query parameter.
      String requrl = "https://lic.examplesoft.example/lic/?prod="+productcode;
      String sno = "SURBV";
      // Any exception from here through key validation is printed with a support contact and ends
      // install before anything is downloaded.
      try {
        String nodeid = LicenseBase.LIC_GETNODEID();
        requrl += encodeParam("nodeid", nodeid);
        System.out.println("Please enter your name and email address:");
        String name = promptInput("Name");
        String email = promptInput("Email Address");
        System.out.println();
        System.out.println("Please enter your Product Key:");
        System.out.println("  (you may use \"TRIAL\" as the product key to activate a trial license)");
        String prodkey = promptInput("Product Key");
        requrl += encodeParam("name", name);
        requrl += encodeParam("email", email);
        // "TRIAL", in any letter case, requests a trial license with no local key check.
        if (prodkey.equalsIgnoreCase("TRIAL")) {
          requrl += encodeParam("a", "itrial");
        }
        else {
          // A real key passes if its transformed form contains the transformed built-in serial;
          // otherwise LIC_VERSIG must return 0.
          requrl += encodeParam("sno", prodkey);
          byte[] validateKey = new StringBuilder().append("").append("\0").toString().getBytes();
          byte[] validateSig = "TRzzhGq2Ajklas4u\0".getBytes();
          prepareSignature(validateSig, (byte)productcode.charAt(2), (byte)productcode.charAt(4));
          byte[] snobuf = new StringBuilder().append(prodkey).append("\0").toString().getBytes();
          transformSerial(snobuf, 0);
          String snostr = new String(snobuf);
          byte[] snofixbuf = new StringBuilder().append(sno).append("\0").toString().getBytes();
          transformSerial(snofixbuf, 0);
          String snofixstr = new String(snofixbuf).trim();
          // Keys starting with 'X' carry their validation key in bytes 19..24
          if ((validateKey[0] == 0) && ((snobuf[0] == 88))) {
            // 25 bytes including the trailing NUL means a key of at least 24 bytes, so bytes
            // 19..24 exist.
            if (snobuf.length < 25)
              throw ErrorFactory2.createException("LicenseException", "You must enter a valid Product Key in order to continue.", new Object[0]);
            // The seventh byte stays 0 as a terminator; the new buffer keeps the 18 bytes after
            // the leading 'X' plus a NUL, and snostr drops its first character to match.
            validateKey = new byte[7];
            System.arraycopy(snobuf, 19, validateKey, 0, 6);
            byte[] newsnobuf = new byte[19];
            newsnobuf[18] = 0;
            System.arraycopy(snobuf, 1, newsnobuf, 0, 18);
            snobuf = newsnobuf;
            if (snostr.length() >= 1) {
              snostr = snostr.substring(1);
            }
          }
          boolean found = false;
          if (snostr.indexOf(snofixstr) > -1)
          {
            found = true;
          }
          if (!found) {
            int lvig = LIC_VERSIG(snobuf, "".getBytes(), validateKey, validateSig);
            if (lvig != 0) {
              // The code letter is 'A' plus the result, so a result of 2 is shown as 'C'.
              throw ErrorFactory2.createException("LicenseException", "Invalid product key [code: {0} nodeid: {1}].", new Object[]{Character.valueOf((char)(65 + lvig)), nodeid});
            }
          }
          requrl += encodeParam("a", "xset");
        }
      } catch (Exception e) {
        System.out.println(ErrorFactory2.localize("Error validating user input: {0}", new Object[]{e.getMessage()}));
        System.out.println(ErrorFactory2.localize("Contact {0} for further help.", new Object[]{"support@examplesoft.example"}));
        return;
      }

      BufferedReader br = null;
      try {
        System.out.println();
        System.out.println("Downloading license data...");
        // setup=true is added only to the fetched URL, so the manual-activation URL printed on
        // failure lacks it.
        URL url = new URL(requrl + encodeParam("setup", "true"));
        br = new BufferedReader(new InputStreamReader(url.openStream()));
        String line = null;

        if (licenseWriter != null) {
          w = new PrintWriter(licenseWriter);
        }
        else {
          w = new PrintWriter(new FileWriter(licenseFile));
        }

        StringBuffer licensedata = new StringBuffer();

        // Each line is written as received and also collected behind a CRLF, so licensedata begins
        // with "\r\n" whenever anything was read.
        while ((line = br.readLine()) != null) {
          w.println(line);
          licensedata.append("\r\n");
          licensedata.append(line);
        }
        System.out.println("Verifying license data...");
        // A response without license data holds a first line to show instead of the URL, then the error text
        if ((licensedata.length() > 0) && (licensedata.indexOf("REGEDIT4") == -1)) {
          // The scan skips leading whitespace, takes the first line as the URL to show, skips the
          // line breaks and throws the rest as the message. For example, "\r\nU\r\nBad key" sets
          // requrl to "U" and the message to "Bad key".
          int i2 = 0;char c = licensedata.charAt(i2);
          while((c == '\r') || (c == '\n') || (c == '\t') || (c == ' ')) {
            i2++; c = licensedata.charAt(i2);
          }
          int i3 = i2;
          while((c != '\r') && (c != '\n')) {
            i3++; c = licensedata.charAt(i3);
          }
          requrl = licensedata.substring(i2, i3);
          while((c == '\r') || (c == '\n')) {
            i3++; c = licensedata.charAt(i3);
          }
          String errorDetails = licensedata.substring(i3);
          throw new Exception(errorDetails);
        }
      }
      catch (Exception e) {
        // Both transfer failures and the server's error text end here, followed by the URL for
        // manual activation.
        System.out.println(ErrorFactory2.localize("Error downloading license: {0}", new Object[]{e.getMessage()}));
        System.out.println(ErrorFactory2.localize("\r\nPlease try to activate manually by going to:"));
        System.out.println(requrl);
        System.out.println(ErrorFactory2.localize("Contact {0} for further help.", new Object[]{"support@examplesoft.example"}));
        return;
      }
      finally
      {
        if (br != null) {
          try {
            br.close();
          }
          catch (IOException e) {
          }
        }

        // Closing the PrintWriter also closes the writer underneath it, including a supplied
        // licenseWriter.
        if (w != null) {
          w.flush();
          w.close();
        }
      }

      int[] info = new int[1];

      try
      {
        LicenseBase.checkMachineKey(0, null, info, new String[1], false, new int[1]);

        System.out.println(ErrorFactory2.localize("License installation succeeded."));
      }
      catch (Exception e) {
        // The status letter is 'A' plus info[0], so 0 is shown as 'A'.
        char status = (char)(65 + info[0]);
        System.out.println(ErrorFactory2.localize("License verification failed [code: {0}]. Please try again.", Character.valueOf(status)));
        System.out.println(ErrorFactory2.localize("Contact {0} for further help.", new Object[]{"support@examplesoft.example"}));
        // The file is removed so that a license which failed verification is not left in place.
        if (licenseFile.exists())
          licenseFile.delete();
      }
    }
    finally
    {
      try
      {
        // This finally block runs on every path, including the early returns, so the console
        // always waits for input before install ends.
        System.out.println();
        System.out.println("Press any key to exit...");
        reader.read();
      }
      catch (IOException e)
      {
      }
    }
  }

  private String promptInput(String message)
    throws IOException
  {
    System.out.print(message + ": ");
    // readLine returns null at end of input, and encodeParam then throws on that null value.
    return reader.readLine();
  }

  private String encodeParam(String name, String value)
    throws IOException
  {
    // Form-encodes the value as UTF-8, so a space becomes "+", and prefixes "&" so that calls can
    // be chained onto the request URL.
    return "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
  }
}
