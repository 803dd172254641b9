package SelteVia;

/** Makes the rows an operation builds itself. */
public class NodeFactory {
  public static Column createEmptyNode() {
    return new ItemSlot();
  }
}
