package SelteVia;

/**
 * Combines the Named and Describable contracts without adding members.
 */
public interface ScriptSource extends Named, Describable {
  // This interface has no members.
}
