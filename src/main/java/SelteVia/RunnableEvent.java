/*
 * AWT event with a fresh source object and id 0, whose dispatch does nothing.
 */
package SelteVia;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

class RunnableEvent extends AWTEvent implements ActiveEvent {
	RunnableEvent() {
		super(new Object(), 0);
	}

	public void dispatch() {
		
	}
}
