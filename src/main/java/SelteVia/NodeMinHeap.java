/*
 * Array-backed binary min-heap of HuffmanNode ordered by weight. It is built from a table of
 * counts in which each nonzero entry becomes a node holding the count and its index. The children
 * of slot i sit at 2i+1 and 2i+2. The constructor, extractMin and insert all restore the heap
 * order, and capacity must be at least the number of nonzero counts or the array store throws.
 */
package SelteVia;

class NodeMinHeap {
  /**
   * Child slots at or past size are compared as this weight in siftDown, so an absent child is
   * never picked while node weights stay below it.
   */
  public static int INFINITY = 50000000;
  /**
   * Swaps the node with its lighter child and repeats down the tree. A tie keeps the parent in
   * place, and on equal children the left one is kept.
   */
  private void siftDown(int treeRoot) {
    int leftValue = 2 * treeRoot + 1 < size ?
        nodes[2 * treeRoot + 1].weight : INFINITY;
    int rightValue = 2 * treeRoot + 2 < size ?
        nodes[2 * treeRoot + 2].weight : INFINITY;
    int min = treeRoot;
    if (leftValue < nodes[treeRoot].weight)
      min = 2 * treeRoot + 1;
    if (rightValue < nodes[min].weight)
      min = 2 * treeRoot + 2;
    if (min != treeRoot) {
      HuffmanNode swap = nodes[treeRoot];
      nodes[treeRoot] = nodes[min];
      nodes[min] = swap;
      siftDown(min);
    }
  }
  HuffmanNode[] nodes;
  public int size = 0;
  public NodeMinHeap(short[] counts, int capacity)
      throws HttpErrorException {
    nodes = new HuffmanNode[capacity];
    size = 0;
    for (int i = 0; i < counts.length; i++) {
      if (counts[i] != 0) {
        nodes[size++] = new HuffmanNode(counts[i], i);
      }
    }
    // Fewer than two nonzero counts raise error 132. For example, counts {0,5,0} give a size of 1.
    if (size < 2) {
      throw new HttpErrorException(132, "Trivial heap exception.");
    }
    // Heapify runs bottom-up from the last parent, size/2 - 1, down to the root.
    for (int i = size / 2 - 1; i >= 0; i--) {
      siftDown(i);
    }
  }

  public HuffmanNode extractMin() throws HttpErrorException {
    if (size < 1) {
      throw new HttpErrorException(199, "extract attempted of empty heap");
    }
    HuffmanNode result = nodes[0];
    // The last node fills the root and sinks down. The vacated slot past size still holds its old
    // reference.
    nodes[0] = nodes[size - 1];
    size--;
    siftDown(0);
    return result;
  }

  public void insert(HuffmanNode node) throws HttpErrorException {
    if (size == nodes.length) {
      throw new HttpErrorException(199, "heap too large");
    }
    // Parents heavier than the new node shift down one level along the path to the root. An equal
    // weight stops the climb.
    size++;
    int currentLocation = size - 1;
    while (currentLocation > 0 &&
           nodes[(currentLocation - 1) / 2].weight > node.weight) {
      nodes[currentLocation] = nodes[(currentLocation - 1) / 2];
      currentLocation = (currentLocation - 1) / 2;
    }
    nodes[currentLocation] = node;
  }
}
