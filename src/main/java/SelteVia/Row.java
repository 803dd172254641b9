package SelteVia;

/** A row of values of the local SQL evaluator; its id is the number it was read under (see Tuple). */
public interface Row extends Iterable<Value> {
  int getRootLevel();

  int getDepth();

  Row deeper() throws Exception;

  void addFlattened(Value element);

  Value itemAt(int index);

  int size();

  boolean add(Value value);

  Value remove(int index);

  default Value valueAt(int index) {
    return itemAt(index);
  }

  default int getId() {
    return getRootLevel();
  }

  default void append(Value value) {
    add(value);
  }

  /** A new row with the same id and values. */
  default Row copy() {
    Tuple copy = new Tuple(getId());
    for (Value value : this)
      copy.add(value);
    return copy;
  }
}
