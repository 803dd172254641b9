package SelteVia;

/** A condition node that a NodeVisitor can be handed to. */
public interface NodeHandler {
  void handle(NodeVisitor visitor) throws Exception;
}
