package com.android.app.event;

/**
 * Base of every protocol event. View, action and data events override render(); EventFactory
 * returns a plain AbstractEvent for a protocol name it does not know, and rendering that does
 * nothing.
 */
public class AbstractEvent {

	public void render() {
	}
}
