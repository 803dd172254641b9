package SelteVia;

/** The SEQUENCE OF / SET OF base (see SequenceBase) under the name its parts use. */
class ItemSet extends SequenceBase {
}
