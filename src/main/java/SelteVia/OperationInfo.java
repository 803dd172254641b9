package SelteVia;

/** The info of an operation as the writers name it (see EntityType). */
public class OperationInfo extends EntityType {
  public OperationInfo(String name) {
    super(name);
  }
}
