package SelteVia;

import java.util.ArrayList;

/**
 * A node of a JsonQuery document: an object or array with its children (array elements are named
 * "[index]"), or a value whose text is the JSON token as written (strings keep their quotes).
 */
public class PathNode {
  String name;
  String text;
  ArrayList<PathNode> children = new ArrayList<PathNode>();

  PathNode(String name) {
    this.name = name;
  }

  public int getChildCount() {
    return children.size();
  }

  /** The JSON text of the node. */
  public String getValue() {
    return text;
  }
}
