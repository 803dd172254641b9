/*
 * Reads and writes a fixed layout in a MemoryBuffer at a movable offset. Two shorts are stored as
 * chars at offset and offset + 1, and an object address is stored as a long at offset + 2, where 0
 * means null.
 */
package SelteVia;

class SlotPointer {
  private MemoryBuffer memory;

  int offset;

  public SlotPointer(MemoryBuffer memory, int offset) {
    this.memory = memory;
    this.offset = offset;
  }

  public SlotPointer copy(){
    return new SlotPointer(memory, offset);
  }

  public short readFirstShort(){
    return (short) memory.readChar(offset);
  }

  public void writeFirstShort(short value){
    memory.writeChar(offset, (char) value);
  }

  public short readSecondShort(){
    return (short) memory.readChar(offset + 1);
  }

  public void writeSecondShort(short value){
    memory.writeChar(offset + 1, (char) value);
  }
  
  public void addToSecondShort(short increment){
    // The short cast wraps, so 32767 plus 1 becomes -32768.
    writeSecondShort((short)(readSecondShort() + increment));
  }

  public MemoryObject readObject(){
    // The long address is narrowed to int before the null check.
    int pointer = (int) memory.readLong(offset + 2);
    if (pointer == 0) return null;
    return new MemoryObject(memory, pointer);
  }

  public void writeObject(MemoryObject object){
    memory.writeLong(offset + 2, object == null ? 0L : object.getAddress());
  }

  public SlotView asView() {
    return new SlotView(memory, offset);
  }

}
