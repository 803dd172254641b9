package SelteVia;

/**
 * An operation the scripts call with rsb:call: it reads its inputs from the OperationContext and
 * returns rows through it. Its rsb:info text is given by getInfo (some operations name it
 * getDescription).
 */
public interface ActionInterface {
  void execute(OperationContext context) throws CacheException;

  default String getInfo() {
    return getDescription();
  }

  /** An operation that names its info under neither name has an empty one. */
  default String getDescription() {
    return "<rsb:info/>";
  }

  default String getNamespace() {
    return null;
  }
}
