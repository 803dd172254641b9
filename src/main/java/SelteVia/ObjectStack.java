/*
 * Last-in, first-out stack over a Vector whose last element is the top; pop and peek throw
 * ErrorFormatter with code 3501 when it is empty.
 */
package SelteVia;

import java.util.Vector;

public class ObjectStack
{
  public static final int EMPTY_STACK_ERROR = 3501;
  private Vector items = new Vector();
  
  public ObjectStack() {}
  
  public void push(Object item)
  {
    this.items.add(item);
  }
  
  public Object pop()
  {
    if (isEmpty()) {
      throw new ErrorFormatter(3501, "Stack is empty.");
    }
    Object top = this.items.get(size() - 1);
    this.items.removeElementAt(size() - 1);
    return top;
  }
  
  public Object peek()
  {
    if (isEmpty()) {
      throw new ErrorFormatter(3501, "Stack is empty.");
    }
    return this.items.get(size() - 1);
  }
  
  public int size()
  {
    return this.items.size();
  }
  
  public boolean isEmpty()
  {
    return size() == 0;
  }
  
  public void clear()
  {
    this.items.clear();
  }
  
  /**
   * Depth 0 is the top, the same as peek, and 1 is the element below it; a depth outside 0 to
   * size-1 throws from Vector.get rather than ErrorFormatter.
   */
  public Object elementFromTop(int depth)
  {
    return this.items.get(size() - depth - 1);
  }
}
