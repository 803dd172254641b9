package SelteVia;

import java.util.Enumeration;

/** An enumeration of values (the JDK's Enumeration under the name NetUtil gives it). */
public interface Enumerator extends Enumeration {
}
