package core;

import SelteVia.LicenseBase;

/**
 * The runtime licence key of an installed driver: the key of its licence file, once that file
 * verifies for this machine (LicenseBase.checkMachineKey); it throws otherwise.
 */
public class MachineKeyChecker {
  public static String checkMachineKey(int kind, Class driverClass, int[] status) throws Exception {
    String[] info = new String[1];
    LicenseBase.checkMachineKey(kind, driverClass, status, info, true, new int[1]);
    return info[0];
  }
}
