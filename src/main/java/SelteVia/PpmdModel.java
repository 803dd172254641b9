package SelteVia;

import java.util.Arrays;

/**
 * PPMd variant I revision 1 (Dmitry Shkarin's public-domain algorithm, the coder of zip method 98)
 * with its range coder. Contexts of up to maxOrder preceding bytes predict the next byte; the
 * model lives in memMB megabytes laid out in 12-byte units (a context, or two 6-byte states of
 * symbol, frequency and successor), with the text of the input below them. When memory runs out
 * the model restarts. encode codes what a Coder hands out and writes the code bytes to a sink.
 */
class PpmdModel {
  private static final int MAX_FREQ = 124;
  private static final int UNIT_SIZE = 12;
  private static final int PERIOD_BITS = 7;
  private static final int BIN_SCALE = 1 << 14;
  private static final int NUM_INDEXES = 38;
  private static final int EMPTY_NODE = 0xFFFFFFFF;
  private static final long TOP = 1 << 24;
  private static final long BOT = 1 << 15;
  private static final int[] INIT_BIN_ESC = {0x3CDD, 0x1F3F, 0x59BF, 0x48F3, 0x64A1, 0x5ABC, 0x6632, 0x6051};
  private static final int[] EXP_ESCAPE = {25, 14, 9, 7, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2};
  private static final int DUMMY_SEE = 24 * 32;

  private final int maxOrder;
  private final int size;
  private byte[] mem;
  private int alignOffset;
  private final int[] indx2Units = new int[NUM_INDEXES];
  private final int[] units2Indx = new int[128];
  private final int[] ns2BsIndx = new int[256];
  private final int[] ns2Indx = new int[260];
  private final int[] freeList = new int[NUM_INDEXES];
  private final int[] stamps = new int[NUM_INDEXES];
  private final int[][] binSumm = new int[25][64];
  private final int[] seeSumm = new int[DUMMY_SEE + 1];
  private final int[] seeShift = new int[DUMMY_SEE + 1];
  private final int[] seeCount = new int[DUMMY_SEE + 1];
  private final int[] charMask = new int[256];

  private int minContext, maxContext, foundState;
  private int orderFall, initEsc, prevSuccess, runLength, initRL, glueCount, escFreq;
  private int loUnit, hiUnit, text, unitsStart;
  private long low, range;
  private BitOutputBuffer sink;

  /** Hands the model its input: a byte, -1 at the end of the input, -2 when more may follow. */
  class Coder {
    private final EncoderBase source;

    Coder() {
      this(null);
    }

    Coder(EncoderBase source) {
      this.source = source;
    }

    int next() {
      return source == null ? -1 : source.nextInput();
    }
  }

  PpmdModel(int maxOrder, int memMB) {
    this.maxOrder = maxOrder;
    this.size = memMB << 20;
    for (int i = 0, k = 0; i < NUM_INDEXES; i++) {
      int step = i >= 12 ? 4 : (i >> 2) + 1;
      do { units2Indx[k++] = i; } while (--step != 0);
      indx2Units[i] = k;
    }
    ns2BsIndx[0] = 0;
    ns2BsIndx[1] = 2;
    Arrays.fill(ns2BsIndx, 2, 11, 4);
    Arrays.fill(ns2BsIndx, 11, 256, 6);
    int i = 0;
    for (; i < 5; i++) ns2Indx[i] = i;
    for (int m = i, k = 1; i < 260; i++) {
      ns2Indx[i] = m;
      if (--k == 0) k = (++m) - 4;
    }
  }

  /** Allocates the memory and starts the model; only restoreMethod 0 (restart) is known. */
  public boolean allocate(int restoreMethod) {
    if (restoreMethod != 0) return false;
    try {
      alignOffset = 4 - (size & 3);
      mem = new byte[alignOffset + size];
    } catch (OutOfMemoryError e) {
      return false;
    }
    low = 0;
    range = 0xFFFFFFFFL;
    restartModel();
    seeShift[DUMMY_SEE] = PERIOD_BITS;
    seeSumm[DUMMY_SEE] = 0;
    seeCount[DUMMY_SEE] = 64;
    return true;
  }

  /** Codes the coder's bytes; at the end of its input writes the end mark, flushes and returns 1. */
  public int encode(Coder coder, BitOutputBuffer sink) {
    this.sink = sink;
    for (;;) {
      int b = coder.next();
      if (b == -2) return 0;
      if (b == -1) {
        encodeSymbol(-1);
        for (int i = 0; i < 4; i++, low = (low << 8) & 0xFFFFFFFFL) sink.writeBits((int) (low >>> 24) & 0xFF, 8);
        return 1;
      }
      encodeSymbol(b);
    }
  }

  // memory: contexts are NumStats(1) Flags(1) SummFreq(2) Stats(4) Suffix(4); states Symbol(1) Freq(1) Successor(4)
  private int byteAt(int a) { return mem[a] & 0xFF; }
  private int shortAt(int a) { return (mem[a] & 0xFF) | (mem[a + 1] & 0xFF) << 8; }
  private void putShort(int a, int v) { mem[a] = (byte) v; mem[a + 1] = (byte) (v >> 8); }
  private int intAt(int a) { return shortAt(a) | shortAt(a + 2) << 16; }
  private void putInt(int a, int v) { putShort(a, v); putShort(a + 2, v >>> 16); }
  private int numStats(int c) { return byteAt(c); }
  private void setNumStats(int c, int v) { mem[c] = (byte) v; }
  private int flags(int c) { return byteAt(c + 1); }
  private void setFlags(int c, int v) { mem[c + 1] = (byte) v; }
  private int summFreq(int c) { return shortAt(c + 2); }
  private void setSummFreq(int c, int v) { putShort(c + 2, v); }
  private int stats(int c) { return intAt(c + 4); }
  private void setStats(int c, int v) { putInt(c + 4, v); }
  private int suffix(int c) { return intAt(c + 8); }
  private void setSuffix(int c, int v) { putInt(c + 8, v); }
  private static int oneState(int c) { return c + 2; }
  private int symbol(int s) { return byteAt(s); }
  private int freq(int s) { return byteAt(s + 1); }
  private void setFreq(int s, int v) { mem[s + 1] = (byte) v; }
  private int successor(int s) { return intAt(s + 2); }
  private void setSuccessor(int s, int v) { putInt(s + 2, v); }
  private void copyState(int from, int to) { System.arraycopy(mem, from, mem, to, 6); }

  private void swapStates(int a, int b) {
    byte[] t = Arrays.copyOfRange(mem, a, a + 6);
    copyState(b, a);
    System.arraycopy(t, 0, mem, b, 6);
  }

  // range coder
  private void normalize() {
    for (;;) {
      if ((low ^ ((low + range) & 0xFFFFFFFFL)) >= TOP) {
        if (range >= BOT) return;
        range = (-low) & (BOT - 1);
      }
      sink.writeBits((int) (low >>> 24) & 0xFF, 8);
      range = (range << 8) & 0xFFFFFFFFL;
      low = (low << 8) & 0xFFFFFFFFL;
    }
  }

  private void encodeRange(int start, int size, int total) {
    range /= total;
    low = (low + start * range) & 0xFFFFFFFFL;
    range *= size;
    normalize();
  }

  private void encodeBit0(int size0) {
    range = (range >>> 14) * size0;
    normalize();
  }

  private void encodeBit1(int size0) {
    range >>>= 14;
    low = (low + size0 * range) & 0xFFFFFFFFL;
    range *= BIN_SCALE - size0;
    normalize();
  }

  // units allocator
  private void insertNode(int node, int indx) {
    putInt(node, EMPTY_NODE);
    putInt(node + 4, freeList[indx]);
    putInt(node + 8, indx2Units[indx]);
    freeList[indx] = node;
    stamps[indx]++;
  }

  private int removeNode(int indx) {
    int node = freeList[indx];
    freeList[indx] = intAt(node + 4);
    stamps[indx]--;
    return node;
  }

  private void splitBlock(int ptr, int oldIndx, int newIndx) {
    int nu = indx2Units[oldIndx] - indx2Units[newIndx];
    ptr += indx2Units[newIndx] * UNIT_SIZE;
    int i = units2Indx[nu - 1];
    if (indx2Units[i] != nu) {
      int k = indx2Units[--i];
      insertNode(ptr + k * UNIT_SIZE, nu - k - 1);
    }
    insertNode(ptr, i);
  }

  private void glueFreeBlocks() {
    int head = 0;
    int prev = -1;
    glueCount = 1 << 13;
    Arrays.fill(stamps, 0);
    if (loUnit != hiUnit) putInt(loUnit, 0);
    for (int i = 0; i < NUM_INDEXES; i++) {
      int next = freeList[i];
      freeList[i] = 0;
      while (next != 0) {
        int node = next;
        if (intAt(node + 8) != 0) {
          if (prev < 0) head = next; else putInt(prev, next);
          prev = node + 4;
          int node2;
          while (intAt(node2 = node + intAt(node + 8) * UNIT_SIZE) == EMPTY_NODE) {
            putInt(node + 8, intAt(node + 8) + intAt(node2 + 8));
            putInt(node2 + 8, 0);
          }
        }
        next = intAt(node + 4);
      }
    }
    if (prev < 0) head = 0; else putInt(prev, 0);
    while (head != 0) {
      int node = head;
      head = intAt(node + 4);
      int nu = intAt(node + 8);
      if (nu == 0) continue;
      for (; nu > 128; nu -= 128, node += 128 * UNIT_SIZE) insertNode(node, NUM_INDEXES - 1);
      int i = units2Indx[nu - 1];
      if (indx2Units[i] != nu) {
        int k = indx2Units[--i];
        insertNode(node + k * UNIT_SIZE, nu - k - 1);
      }
      insertNode(node, i);
    }
  }

  private int allocUnitsRare(int indx) {
    if (glueCount == 0) {
      glueFreeBlocks();
      if (freeList[indx] != 0) return removeNode(indx);
    }
    int i = indx;
    do {
      if (++i == NUM_INDEXES) {
        int numBytes = indx2Units[indx] * UNIT_SIZE;
        glueCount--;
        return unitsStart - text > numBytes ? (unitsStart -= numBytes) : 0;
      }
    } while (freeList[i] == 0);
    int block = removeNode(i);
    splitBlock(block, i, indx);
    return block;
  }

  private int allocUnits(int indx) {
    if (freeList[indx] != 0) return removeNode(indx);
    int numBytes = indx2Units[indx] * UNIT_SIZE;
    if (numBytes <= hiUnit - loUnit) {
      int block = loUnit;
      loUnit += numBytes;
      return block;
    }
    return allocUnitsRare(indx);
  }

  private int shrinkUnits(int oldPtr, int oldNU, int newNU) {
    int i0 = units2Indx[oldNU - 1];
    int i1 = units2Indx[newNU - 1];
    if (i0 == i1) return oldPtr;
    if (freeList[i1] != 0) {
      int ptr = removeNode(i1);
      System.arraycopy(mem, oldPtr, mem, ptr, newNU * UNIT_SIZE);
      insertNode(oldPtr, i0);
      return ptr;
    }
    splitBlock(oldPtr, i0, i1);
    return oldPtr;
  }

  // model
  private void restartModel() {
    Arrays.fill(freeList, 0);
    Arrays.fill(stamps, 0);
    text = alignOffset;
    hiUnit = text + size;
    loUnit = unitsStart = hiUnit - size / 8 / UNIT_SIZE * 7 * UNIT_SIZE;
    glueCount = 0;
    orderFall = maxOrder;
    runLength = initRL = -(maxOrder < 12 ? maxOrder : 12) - 1;
    prevSuccess = 0;
    hiUnit -= UNIT_SIZE;
    minContext = maxContext = hiUnit;
    setSuffix(minContext, 0);
    setNumStats(minContext, 255);
    setFlags(minContext, 0);
    setSummFreq(minContext, 256 + 1);
    foundState = loUnit;
    loUnit += 128 * UNIT_SIZE;
    setStats(minContext, foundState);
    for (int i = 0; i < 256; i++) {
      int s = foundState + 6 * i;
      mem[s] = (byte) i;
      setFreq(s, 1);
      setSuccessor(s, 0);
    }
    for (int i = 0, m = 0; m < 25; m++) {
      while (ns2Indx[i] == m) i++;
      for (int k = 0; k < 8; k++) {
        int val = BIN_SCALE - INIT_BIN_ESC[k] / (i + 1);
        for (int r = 0; r < 64; r += 8) binSumm[m][k + r] = val;
      }
    }
    for (int i = 0, m = 0; m < 24; m++) {
      while (ns2Indx[i + 3] == m + 3) i++;
      for (int k = 0; k < 32; k++) {
        seeShift[m * 32 + k] = PERIOD_BITS - 4;
        seeSumm[m * 32 + k] = (2 * i + 5) << (PERIOD_BITS - 4);
        seeCount[m * 32 + k] = 7;
      }
    }
  }

  private int createSuccessors(boolean skip, int s1, int c) {
    int upBranch = successor(foundState);
    int[] ps = new int[maxOrder + 1];
    int numPs = 0;
    if (!skip) ps[numPs++] = foundState;
    while (suffix(c) != 0) {
      int s;
      c = suffix(c);
      if (s1 != 0) {
        s = s1;
        s1 = 0;
      } else if (numStats(c) != 0) {
        for (s = stats(c); symbol(s) != symbol(foundState); s += 6);
        if (freq(s) < MAX_FREQ - 9) {
          setFreq(s, freq(s) + 1);
          setSummFreq(c, summFreq(c) + 1);
        }
      } else {
        s = oneState(c);
        setFreq(s, freq(s) + ((numStats(suffix(c)) == 0 && freq(s) < 24) ? 1 : 0));
      }
      int successor = successor(s);
      if (successor != upBranch) {
        c = successor;
        if (numPs == 0) return c;
        break;
      }
      ps[numPs++] = s;
    }
    int upSymbol = byteAt(upBranch);
    int flags = (symbol(foundState) >= 0x40 ? 0x10 : 0) + (upSymbol >= 0x40 ? 0x08 : 0);
    int upFreq;
    if (numStats(c) == 0) {
      upFreq = freq(oneState(c));
    } else {
      int s;
      for (s = stats(c); symbol(s) != upSymbol; s += 6);
      int cf = freq(s) - 1;
      int s0 = summFreq(c) - numStats(c) - cf;
      upFreq = 1 + ((2 * cf <= s0) ? (5 * cf > s0 ? 1 : 0) : ((cf + 2 * s0 - 3) / s0));
    }
    do {
      int c1;
      if (hiUnit != loUnit) {
        c1 = hiUnit -= UNIT_SIZE;
      } else if (freeList[0] != 0) {
        c1 = removeNode(0);
      } else {
        c1 = allocUnitsRare(0);
        if (c1 == 0) return 0;
      }
      setNumStats(c1, 0);
      setFlags(c1, flags);
      mem[oneState(c1)] = (byte) upSymbol;
      setFreq(oneState(c1), upFreq);
      setSuccessor(oneState(c1), upBranch + 1);
      setSuffix(c1, c);
      setSuccessor(ps[--numPs], c1);
      c = c1;
    } while (numPs != 0);
    return c;
  }

  private int reduceOrder(int s1, int c) {
    int s = 0;
    int c1 = c;
    int upBranch = text;
    setSuccessor(foundState, upBranch);
    orderFall++;
    for (;;) {
      if (s1 != 0) {
        c = suffix(c);
        s = s1;
        s1 = 0;
      } else {
        if (suffix(c) == 0) return c;
        c = suffix(c);
        if (numStats(c) != 0) {
          for (s = stats(c); symbol(s) != symbol(foundState); s += 6);
          if (freq(s) < MAX_FREQ - 9) {
            setFreq(s, freq(s) + 2);
            setSummFreq(c, summFreq(c) + 2);
          }
        } else {
          s = oneState(c);
          setFreq(s, freq(s) + (freq(s) < 32 ? 1 : 0));
        }
      }
      if (successor(s) != 0) break;
      setSuccessor(s, upBranch);
      orderFall++;
    }
    if (successor(s) <= upBranch) {
      int s2 = foundState;
      foundState = s;
      setSuccessor(s, createSuccessors(false, 0, c));
      foundState = s2;
    }
    if (orderFall == 1 && c1 == maxContext) {
      setSuccessor(foundState, successor(s));
      text--;
    }
    return successor(s);
  }

  private void updateModel() {
    int fSuccessor = successor(foundState);
    int fFreq = freq(foundState);
    int fSymbol = symbol(foundState);
    int s = 0;
    if (fFreq < MAX_FREQ / 4 && suffix(minContext) != 0) {
      int c = suffix(minContext);
      if (numStats(c) == 0) {
        s = oneState(c);
        if (freq(s) < 32) setFreq(s, freq(s) + 1);
      } else {
        s = stats(c);
        if (symbol(s) != fSymbol) {
          do { s += 6; } while (symbol(s) != fSymbol);
          if (freq(s) >= freq(s - 6)) {
            swapStates(s, s - 6);
            s -= 6;
          }
        }
        if (freq(s) < MAX_FREQ - 9) {
          setFreq(s, freq(s) + 2);
          setSummFreq(c, summFreq(c) + 2);
        }
      }
    }
    int c = maxContext;
    if (orderFall == 0 && fSuccessor != 0) {
      int cs = createSuccessors(true, s, minContext);
      if (cs == 0) {
        setSuccessor(foundState, 0);
        restartModel();
      } else {
        setSuccessor(foundState, cs);
        maxContext = cs;
      }
      return;
    }
    mem[text++] = (byte) fSymbol;
    int successor = text;
    if (text >= unitsStart) {
      restartModel();
      return;
    }
    if (fSuccessor == 0) {
      int cs = reduceOrder(s, minContext);
      if (cs == 0) {
        restartModel();
        return;
      }
      fSuccessor = cs;
    } else if (fSuccessor < unitsStart) {
      int cs = createSuccessors(false, s, minContext);
      if (cs == 0) {
        restartModel();
        return;
      }
      fSuccessor = cs;
    }
    if (--orderFall == 0) {
      successor = fSuccessor;
      if (maxContext != minContext) text--;
    }
    int ns = numStats(minContext);
    int s0 = summFreq(minContext) - ns - fFreq;
    int flag = fSymbol >= 0x40 ? 0x08 : 0;
    for (; c != minContext; c = suffix(c)) {
      int ns1 = numStats(c);
      if (ns1 != 0) {
        if ((ns1 & 1) != 0) {
          int oldNU = (ns1 + 1) >> 1;
          int i = units2Indx[oldNU - 1];
          if (i != units2Indx[oldNU]) {
            int ptr = allocUnits(i + 1);
            if (ptr == 0) {
              restartModel();
              return;
            }
            int oldPtr = stats(c);
            System.arraycopy(mem, oldPtr, mem, ptr, oldNU * UNIT_SIZE);
            insertNode(oldPtr, i);
            setStats(c, ptr);
          }
        }
        setSummFreq(c, summFreq(c) + (3 * ns1 + 1 < ns ? 1 : 0));
      } else {
        int s2 = allocUnits(0);
        if (s2 == 0) {
          restartModel();
          return;
        }
        copyState(oneState(c), s2);
        setStats(c, s2);
        setFreq(s2, freq(s2) < MAX_FREQ / 4 - 1 ? freq(s2) << 1 : MAX_FREQ - 4);
        setSummFreq(c, freq(s2) + initEsc + (ns > 2 ? 1 : 0));
      }
      int cf = 2 * fFreq * (summFreq(c) + 6);
      int sf = s0 + summFreq(c);
      if (cf < 6 * sf) {
        cf = 1 + (cf > sf ? 1 : 0) + (cf >= 4 * sf ? 1 : 0);
        setSummFreq(c, summFreq(c) + 4);
      } else {
        cf = 4 + (cf > 9 * sf ? 1 : 0) + (cf > 12 * sf ? 1 : 0) + (cf > 15 * sf ? 1 : 0);
        setSummFreq(c, summFreq(c) + cf);
      }
      int s2 = stats(c) + (ns1 + 1) * 6;
      setSuccessor(s2, successor);
      mem[s2] = (byte) fSymbol;
      setFreq(s2, cf);
      setFlags(c, flags(c) | flag);
      setNumStats(c, ns1 + 1);
    }
    maxContext = minContext = fSuccessor;
  }

  private void rescale() {
    int mc = minContext;
    int stats = stats(mc);
    int s = foundState;
    if (s != stats) {
      byte[] tmp = Arrays.copyOfRange(mem, s, s + 6);
      do { copyState(s - 6, s); s -= 6; } while (s != stats);
      System.arraycopy(tmp, 0, mem, s, 6);
    }
    int escFreq = summFreq(mc) - freq(s);
    int adder = orderFall != 0 ? 1 : 0;
    setFreq(s, (freq(s) + 4 + adder) >> 1);
    int sumFreq = freq(s);
    int i = numStats(mc);
    do {
      s += 6;
      escFreq -= freq(s);
      setFreq(s, (freq(s) + adder) >> 1);
      sumFreq += freq(s);
      if (freq(s) > freq(s - 6)) {
        int s1 = s;
        byte[] tmp = Arrays.copyOfRange(mem, s1, s1 + 6);
        int tmpFreq = tmp[1] & 0xFF;
        do { copyState(s1 - 6, s1); s1 -= 6; } while (s1 != stats && tmpFreq > freq(s1 - 6));
        System.arraycopy(tmp, 0, mem, s1, 6);
      }
    } while (--i != 0);
    if (freq(s) == 0) {
      int numStats = numStats(mc);
      do { i++; s -= 6; } while (freq(s) == 0);
      escFreq += i;
      setNumStats(mc, numStats - i);
      if (numStats(mc) == 0) {
        byte[] tmp = Arrays.copyOfRange(mem, stats, stats + 6);
        int tmpFreq = (2 * (tmp[1] & 0xFF) + escFreq - 1) / escFreq;
        tmp[1] = (byte) Math.min(tmpFreq, MAX_FREQ / 3);
        insertNode(stats, units2Indx[((numStats + 2) >> 1) - 1]);
        setFlags(mc, (flags(mc) & 0x10) + ((tmp[0] & 0xFF) >= 0x40 ? 0x08 : 0));
        foundState = oneState(mc);
        System.arraycopy(tmp, 0, mem, foundState, 6);
        return;
      }
      int n0 = (numStats + 2) >> 1;
      int n1 = (numStats(mc) + 2) >> 1;
      if (n0 != n1) setStats(mc, shrinkUnits(stats, n0, n1));
      int f = flags(mc) & ~0x08;
      s = stats(mc);
      f |= symbol(s) >= 0x40 ? 0x08 : 0;
      i = numStats(mc);
      do { s += 6; f |= symbol(s) >= 0x40 ? 0x08 : 0; } while (--i != 0);
      setFlags(mc, f);
    }
    setSummFreq(mc, sumFreq + escFreq - (escFreq >> 1));
    setFlags(mc, flags(mc) | 0x04);
    foundState = stats(mc);
  }

  private void nextContext() {
    int c = successor(foundState);
    if (orderFall == 0 && c >= unitsStart) {
      minContext = maxContext = c;
    } else {
      updateModel();
      minContext = maxContext;
    }
  }

  private void update1() {
    int s = foundState;
    setFreq(s, freq(s) + 4);
    setSummFreq(minContext, summFreq(minContext) + 4);
    if (freq(s) > freq(s - 6)) {
      swapStates(s, s - 6);
      foundState = s -= 6;
      if (freq(s) > MAX_FREQ) rescale();
    }
    nextContext();
  }

  private void update1_0() {
    prevSuccess = 2 * freq(foundState) >= summFreq(minContext) ? 1 : 0;
    runLength += prevSuccess;
    setSummFreq(minContext, summFreq(minContext) + 4);
    setFreq(foundState, freq(foundState) + 4);
    if (freq(foundState) > MAX_FREQ) rescale();
    nextContext();
  }

  private void update2() {
    setFreq(foundState, freq(foundState) + 4);
    setSummFreq(minContext, summFreq(minContext) + 4);
    if (freq(foundState) > MAX_FREQ) rescale();
    runLength = initRL;
    updateModel();
    minContext = maxContext;
  }

  private void updateBin() {
    setFreq(foundState, freq(foundState) + (freq(foundState) < 196 ? 1 : 0));
    prevSuccess = 1;
    runLength++;
    nextContext();
  }

  private int makeEscFreq(int numMasked) {
    int mc = minContext;
    int numStats = numStats(mc);
    if (numStats == 0xFF) {
      escFreq = 1;
      return DUMMY_SEE;
    }
    int see = (ns2Indx[numStats + 2] - 3) * 32
        + (summFreq(mc) > 11 * (numStats + 1) ? 1 : 0)
        + 2 * (2 * numStats < numStats(suffix(mc)) + numMasked ? 1 : 0)
        + flags(mc);
    int r = seeSumm[see] >>> seeShift[see];
    seeSumm[see] = (seeSumm[see] - r) & 0xFFFF;
    escFreq = r + (r == 0 ? 1 : 0);
    return see;
  }

  private void encodeSymbol(int symbol) {
    int mc = minContext;
    if (numStats(mc) != 0) {
      int s = stats(mc);
      if (symbol(s) == symbol) {
        encodeRange(0, freq(s), summFreq(mc));
        foundState = s;
        update1_0();
        return;
      }
      prevSuccess = 0;
      int sum = freq(s);
      int i = numStats(mc);
      do {
        s += 6;
        if (symbol(s) == symbol) {
          encodeRange(sum, freq(s), summFreq(mc));
          foundState = s;
          update1();
          return;
        }
        sum += freq(s);
      } while (--i != 0);
      Arrays.fill(charMask, -1);
      charMask[symbol(s)] = 0;
      i = numStats(mc);
      do { s -= 6; charMask[symbol(s)] = 0; } while (--i != 0);
      encodeRange(sum, summFreq(mc) - sum, summFreq(mc));
    } else {
      int[] row = binSumm[ns2Indx[freq(oneState(mc)) - 1]];
      int col = ns2BsIndx[numStats(suffix(mc))] + prevSuccess + flags(mc) + ((runLength >> 26) & 0x20);
      int prob = row[col];
      int s = oneState(mc);
      if (symbol(s) == symbol) {
        encodeBit0(prob);
        row[col] = prob + (1 << 7) - ((prob + 32) >> 7);
        foundState = s;
        updateBin();
        return;
      }
      encodeBit1(prob);
      row[col] = prob - ((prob + 32) >> 7);
      initEsc = EXP_ESCAPE[row[col] >> 10];
      Arrays.fill(charMask, -1);
      charMask[symbol(s)] = 0;
      prevSuccess = 0;
    }
    for (;;) {
      int numMasked = numStats(minContext);
      do {
        orderFall++;
        if (suffix(minContext) == 0) return;
        minContext = suffix(minContext);
      } while (numStats(minContext) == numMasked);
      int see = makeEscFreq(numMasked);
      int s = stats(minContext);
      int sum = 0;
      int i = numStats(minContext) + 1;
      do {
        int cur = symbol(s);
        if (cur == symbol) {
          int lowCount = sum;
          int s1 = s;
          do { sum += freq(s) & charMask[symbol(s)]; s += 6; } while (--i != 0);
          encodeRange(lowCount, freq(s1), sum + escFreq);
          if (seeShift[see] < PERIOD_BITS && (seeCount[see] = (seeCount[see] - 1) & 0xFF) == 0) {
            seeSumm[see] = (seeSumm[see] << 1) & 0xFFFF;
            seeCount[see] = (3 << seeShift[see]++) & 0xFF;
          }
          foundState = s1;
          update2();
          return;
        }
        sum += freq(s) & charMask[cur];
        charMask[cur] = 0;
        s += 6;
      } while (--i != 0);
      encodeRange(sum, escFreq, sum + escFreq);
      seeSumm[see] = (seeSumm[see] + sum + escFreq) & 0xFFFF;
    }
  }
}
