package es.vellanor.ita.crtcyl.client.controller;

import java.util.List;

/**
 * PAtron FACTORY
 * PAtron OBJECT POOL
 * PAtron FLYWEIGHT => reutilizacion de los estados compartidos por la clase EditionEvent
 * 
 * Interfaz que deben implantar todas las clases 
 * que sean factorias de eventos.
 */
public interface EditionEventFactory {
	
	/**
	 * Implementations may return a reused event instead of a new one. Events go back through
	 * unregister(), which EditionEvent.destroy() calls.
	 */
	public EditionEvent createEvent(Object source);
	public EditionEvent createEvent(Object source, int eventType, String cmd);
	public EditionEvent createEvent(Object source, int eventType, String cmd, List params);
	public EditionEvent createEvent(Object source, int eventType, String cmd, List params, int modifiers);
	public EditionEvent createEvent(Object source, int eventType, String cmd, List params,long when, int modifiers);
	public void destroy();
	public void unregister(EditionEvent e);

}
