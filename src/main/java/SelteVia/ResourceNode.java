package SelteVia;

/** A parsed statement that a NodeVisitor walks. */
public interface ResourceNode {
  void process(NodeVisitor visitor) throws Exception;
}
