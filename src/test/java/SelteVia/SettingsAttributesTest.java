package SelteVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class SettingsAttributesTest {
  /** The app's settings operation as the test has it: SET, DELETE and GET of "settings:*" values. */
  public static class SettingsOperation implements ActionInterface {
    static final ItemSlot stored = new ItemSlot();

    public void execute(OperationContext context) throws CacheException {
      ItemSlot in = context.getInputItem();
      String action = in.getValue("action");
      for (Object name : in.findAttributeNames("settings:*")) {
        if (action.equals("SET"))
          stored.setValues((String) name, in.getValues((String) name));
        else if (action.equals("DELETE"))
          stored.removeAttribute((String) name);
      }
      if (!action.startsWith("GET"))
        return;
      for (Object name : stored.findAttributeNames("*"))
        for (Object value : stored.getValues((String) name))
          context.setOutput((String) name, (String) value);
      context.commitRow();
    }
  }

  @Test
  void settingsItemWritesAndReadsThroughTheAppSettingsOperation() throws Exception {
    OperationRegistry.register("app", "Settings", SettingsOperation.class);
    SettingsAttributes settings = new SettingsAttributes(new RequestContext());
    settings.setAttr("color", "red");
    ParameterMap many = new ParameterMap();
    many.addAttribute("size", "S");
    many.addAttribute("size", "M");
    settings.setAttrs(many, false);
    assertEquals("red", settings.getAttr("color", false));
    assertEquals("M", settings.getAttr("size#2", false));
    assertEquals(2, settings.getAttrCount("size", false));
    assertEquals(new Vector(java.util.Arrays.asList("color", "size")), settings.listAttrNames("", false));
    settings.clearAttr("color");
    assertEquals(null, settings.getAttr("color", false));
    assertThrows(CacheException.class, () -> settings.clearAttr("a:b"));
  }
}
