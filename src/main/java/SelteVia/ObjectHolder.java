/*
 * Wraps any object as a Value; all behavior comes from ObjectWrapper.
 */
package SelteVia;

public class ObjectHolder extends ObjectWrapper implements Value {

	public ObjectHolder( Object o) {
		super(o);
	}
		
}
