/*
 * Abstract base holding an index that stays -1 until setIndex assigns one.
 */
package SelteVia;

abstract class IndexHolder {
  protected int index = -1;

  public void setIndex(int index) {
    this.index = index;
  }
}
