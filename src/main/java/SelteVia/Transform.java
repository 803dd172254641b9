package SelteVia;

/** A rewrite of a whole statement, applied through QueryHandle.applyTransform (DataServiceTask). */
public interface Transform {
  AbstractResource apply(AbstractResource statement) throws Exception;
}
