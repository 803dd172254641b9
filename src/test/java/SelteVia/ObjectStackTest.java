package SelteVia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ObjectStackTest {
  @Test
  void popsLastPushedFirstAndRefusesEmptyPop() {
    ObjectStack stack = new ObjectStack();
    stack.push("a");
    stack.push("b");
    assertEquals("a", stack.elementFromTop(1));
    assertEquals("b", stack.pop());
    assertEquals("a", stack.peek());
    assertEquals("a", stack.pop());
    assertEquals(ObjectStack.EMPTY_STACK_ERROR, assertThrows(ErrorFormatter.class, stack::pop).getCode());
  }

  @Test
  void queuedFilterAcceptsOnlyQueuedFiles() {
    QueuedFileFilter filter = new QueuedFileFilter();
    assertTrue(filter.accept(null, "mail1.queued"));
    assertFalse(filter.accept(null, "mail1.queued.tmp"));
  }
}
