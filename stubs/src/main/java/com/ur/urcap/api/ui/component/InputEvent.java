/*
 * Stand-in for the teach pendant's plug-in API, which no registry serves (see README): only the
 * members the plug-in calls, written from its callers.
 */
package com.ur.urcap.api.ui.component;

public interface InputEvent {

	enum EventType {
		ON_CHANGE, ON_PRESSED, ON_RELEASED
	}

	EventType getEventType();
}
