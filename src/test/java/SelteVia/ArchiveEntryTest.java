package SelteVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ArchiveEntryTest {
  @Test
  void tarEntryKeepsTypeAndModeAndCloneKeepsEveryField() throws Exception {
    TarEntry link = new TarEntry("bin/sh", "/no/such/path");
    link.setType(TarEntry.TYPE_SYMLINK);
    link.setMode("755");
    assertEquals(TarEntry.TYPE_SYMLINK, link.getType());
    assertFalse(link.isDirectory());
    assertEquals("755", link.getModeString());
    assertArrayEquals("0100755\0".getBytes(), link.getHeaderBlock());
    TarEntry dir = new TarEntry("d");
    dir.setType(TarEntry.TYPE_DIRECTORY);
    assertTrue(dir.isDirectory());
    assertEquals(129, assertThrows(ErrorFormatter.class, () -> link.setMode("758")).getCode());

    link.setGroupId(20);
    link.setGroupName("staff");
    link.setAccessTime(99L);
    link.setExtended(true);
    link.setExtraData(new byte[] {1, 2});
    TarEntry copy = (TarEntry) link.clone();
    assertEquals(20, copy.getGroupId());
    assertEquals("staff", copy.getGroupName());
    assertEquals(99L, copy.getAccessTime());
    assertTrue(copy.isExtended());
    assertArrayEquals(new byte[] {1, 2}, copy.getExtraData());
    assertEquals("755", copy.getModeString());
    assertFalse(copy.isDirectory());
  }
}
