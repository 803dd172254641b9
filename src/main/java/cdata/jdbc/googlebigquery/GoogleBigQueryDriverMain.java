/*
 * Command-line entry point for the driver's server process. The arguments are parsed once, then
 * the node-id, build, version and license flags are checked in that order; the first one present
 * is handled and the method returns. Only when none is set are the parsed flags handed to the
 * remoting daemon to run the driver service.
 */
package cdata.jdbc.googlebigquery;

import SelteVia.DriverService;
import SelteVia.LicenseBase;
import SelteVia.ParsedArgs;
import SelteVia.RemotingDaemon;

import java.io.InputStreamReader;

/**
 * The main class for the GoogleBigQuery JDBC Driver server processes.
 **/
public class GoogleBigQueryDriverMain {
  /**
   * Reacts to command-line arguments.
   **/
  public static void main(String[] args) {
    try {
      ParsedArgs flags = RemotingDaemon.parseArgs(args);

      if (flags.hasFlag(RemotingDaemon.NODE_ID_FLAG)) {
        System.out.println(LicenseBase.LIC_GETNODEID());
        return;
      }

      if (flags.hasFlag(RemotingDaemon.BUILD_FLAG)) {
        System.out.println(5998);
        return;
      }

      if (flags.hasFlag(RemotingDaemon.VERSION_KEY)) {
        System.out.println("\r\nExamplesoft JDBC Driver for Google BigQuery 2016 (Build: 16.0.5998.0)\r\nCopyright (c) 2016 Examplesoft, Inc. - All rights reserved.");
        return;
      }

      if (flags.hasFlag(RemotingDaemon.LICENSE_FLAG)) {
        googlebigquery2016LicenseInstaller installer = new googlebigquery2016LicenseInstaller();
        installer.setResponseReader(new java.io.InputStreamReader(System.in));
        installer.install();
        return;
      }

      RemotingDaemon.runServer(new DriverService(), flags, "Examplesoft JDBC Driver For Google BigQuery 2016");
    }
    catch (Exception ex) {
      // Any failure in parsing or in any branch ends up here: only the message is printed, and the
      // process exits with status -1.
      System.out.println("Error: " + ex.getMessage());
      System.exit(-1);
    }
  }
}
