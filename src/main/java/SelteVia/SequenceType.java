package SelteVia;

import java.util.Vector;

/** The SEQUENCE OF base (see SequenceBase) with its items named elements. */
class SequenceType extends SequenceBase {
  Vector elements = items;
}
