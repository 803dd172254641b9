package SelteVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** The licence checks refuse keys and licence files that do not verify. */
class LicenseBaseTest {
  static byte[] z(String s) {
    return (s + "\0").getBytes(StandardCharsets.ISO_8859_1);
  }

  @Test
  void productKeyWithoutOrWithWrongCheckCharactersIsRefused() throws Exception {
    byte[] sig = z("TRzzhGq2Ajklas4u");
    LicenseBase.prepareSignature(sig, (byte) 'R', (byte) 'V');
    assertEquals(1, LicenseBase.LIC_VERSIG(z("ABC123"), z(""), z(""), sig));
    assertEquals(2, LicenseBase.LIC_VERSIG(z("ABCDEFGHIJKLMNOPQR"), z(""), z("AAAAAA"), sig));
  }

  @Test
  void licenseFileIsRefusedUnlessItVerifiesForThisMachine() throws Exception {
    File lic = LicenseBase.licenseFile(LicenseBaseTest.class);
    String node = LicenseBase.LIC_GETNODEID();
    int[] status = new int[1];
    try {
      assertThrows(Exception.class, () -> LicenseBase.checkMachineKey(0, LicenseBaseTest.class, status, new String[1], false, new int[1]));
      assertEquals(1, status[0]);
      String[] files = {"no licence data", "REGEDIT4\n\"NodeId\"=\"0000\"\n\"Key\"=\"K\"\n\"Signature\"=\"AAAAAA\"\n",
          "REGEDIT4\n\"NodeId\"=\"" + node + "\"\n\"Key\"=\"K\"\n\"Signature\"=\"AAAAAA\"\n"};
      for (int i = 0; i < files.length; i++) {
        Files.writeString(lic.toPath(), files[i]);
        assertThrows(Exception.class, () -> core.MachineKeyChecker.checkMachineKey(13, LicenseBaseTest.class, status));
        assertEquals(i + 2, status[0]);
      }
    } finally {
      lic.delete();
    }
  }
}
