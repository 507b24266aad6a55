/*
 * Contract for routing edition events to listeners registered per event type. The notify overloads
 * take either a ready EditionEvent or its source, type, command, parameters and key modifiers.
 */
package es.vellanor.ita.crtcyl.client.controller;

import java.util.List;

public interface ViewMediator {
	public void destroy();
	public void notify(Object source, int eventType, String cmd);
	public void notify(Object source, int eventType, String cmd, List params);
	public void notify(Object source, int eventType, String cmd, List params, int modifiers);
	public void notify(EditionEvent event);
	public void register(EditorActionListener eventListener, int eventType);
	public void unregister(EditorActionListener eventListener, int eventType);
	public void unregisterAll(EditorActionListener eventListener);
}
