package SelteVia;

import java.util.Iterator;

/** Enumerates what an iterator gives. */
class IteratorEnumerator implements Enumerator {
  private final Iterator iterator;

  IteratorEnumerator(Iterator iterator) {
    this.iterator = iterator;
  }

  public boolean hasMoreElements() {
    return iterator.hasNext();
  }

  public Object nextElement() {
    return iterator.next();
  }
}
