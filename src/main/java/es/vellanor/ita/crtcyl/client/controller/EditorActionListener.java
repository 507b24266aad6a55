package es.vellanor.ita.crtcyl.client.controller;

import java.util.EventListener;

/**
 * Defines the interface for an object that listens to edition events 
 * 
 */
public interface EditorActionListener extends EventListener {

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(EditionEvent eventType, Object sender );

}
