package es.vellanor.ita.crtcyl.client.controller.impl;

import es.vellanor.ita.crtcyl.client.controller.EditionEvent;
import es.vellanor.ita.crtcyl.client.controller.EditionEventFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 *         Cola de eventos, en la que se producen los eventos de la
 *         aplicacion o se obtienen de un pool de eventos instanciados.
 *
 * PAtron FACTORY
 * PAtron OBJECT POOL
 * PAtron FLYWEIGHT => reutilizacion de los estados compartidos por la clase EditionEvent
 */

public class EditionEventFactoryImpl implements EditionEventFactory {

	/**
	 * Static, so they are shared across instances. They map handed-out events and released events
	 * to the time of the change.
	 */
	private static Hashtable<EditionEvent,Long> locked;
	private static Hashtable<EditionEvent,Long> unlocked;

	protected static final Log LOGGER = LogFactory .getLog(EditionEventFactory.class);

	private static EditionEventFactoryImpl _instance = null;
	private final long expirationTime;

	/** Construir un EditionEvent con el tipo de evento y un objeto origen del evento */
	public EditionEvent createEvent(Object source) {
		EditionEvent newEvent = null;
		newEvent = register(source);
		// Pooled events are reinitialised through setup(). Here id, when and modifiers become -1.
		newEvent.setup(source, -1, null, null, -1, -1);
		return newEvent;
	}


	/** Construir un EditionEvent con el tipo de evento y un objeto origen del evento */
	public EditionEvent createEvent(Object source, int eventType, String cmd) {
		EditionEvent newEdEv = null;
		newEdEv = register(source);
		newEdEv.setup(source, eventType, cmd, null, -1, -1);

		return newEdEv;
	}

	/** Construir un EditionEvent con el tipo de evento y un objeto origen del evento */
	public EditionEvent createEvent(Object source, int eventType, String actionCommand, List params){
		EditionEvent newEdEv = null;
		newEdEv = register(source);
		newEdEv.setup(source, eventType, actionCommand, params, -1, -1);

		return newEdEv;
	}

	/** Construir un EditionEvent con el tipo de evento y un objeto origen del evento */
	public EditionEvent createEvent(Object source, int eventType, String actionCommand, List params, int modifiers) {
		EditionEvent newEdEv = null;
		newEdEv = register(source);
		newEdEv.setup(source, eventType, actionCommand, params, -1, modifiers);

		return newEdEv;
	}

	/** Construir un EditionEvent con el tipo de evento y un objeto origen del evento */
	public EditionEvent createEvent(Object source, int eventType, String actionCommand, List params, long when, int modifiers) {
		EditionEvent newEdEv = null;
		newEdEv = register(source);
		newEdEv.setup(source, eventType, actionCommand, params, when, modifiers);

		return newEdEv;
	}

	private EditionEventFactoryImpl() {
		// Released events older than 5000 ms are discarded rather than reused.
		expirationTime = 5000;
		// init() also installs this factory on EditionEvent, so destroy() on any event returns the
		// event here.
		init();
	}

	private EditionEvent create(Object source) {
		EditionEvent oControllable = new EditionEvent(source);
		return oControllable;
	}


	public static EditionEventFactoryImpl getInstance() {
		if (_instance == null) {
			_instance = new EditionEventFactoryImpl();
		}
		return _instance;
	}

	public void destroy() {
		if (locked != null) {
			EditionEventFactoryImpl.locked.clear();
			EditionEventFactoryImpl.locked=null;
		}
		if (EditionEventFactoryImpl.unlocked != null){
			EditionEventFactoryImpl.unlocked.clear();
			EditionEventFactoryImpl.unlocked = null;
		}
		// Detaches EditionEvent so destroyed events stop coming back. getInstance() will then
		// build a new factory.
		EditionEvent.setStaticFactory(null);
		_instance = null;
	}

	public void expire(EditionEvent o) {
		o.reset();
	}

	public void init() {
		EditionEvent.setStaticFactory(this);
		locked = new Hashtable<EditionEvent,Long>(5);
		unlocked = new Hashtable<EditionEvent,Long>(5);
	}

	public boolean validate(EditionEvent o) {
		// Every event passes, so the failure branch in register() is never taken.
		return true;
	}

	public synchronized EditionEvent register(Object source) {
		EditionEvent o1;
		long now = System.currentTimeMillis();
		// Returns the first released event still within expirationTime, and removes and resets
		// stale ones on the way. Example: released at 1000, reusable up to 6000, discarded at
		// 6001.
		if (unlocked.size() > 0) {
			Enumeration<EditionEvent> e = unlocked.keys();
			while (e.hasMoreElements()) {
				o1 = e.nextElement();
				if ((now - ((Long)unlocked.get(o1)).longValue()) > expirationTime) {
					// object has expired
					unlocked.remove(o1);
					expire(o1);
				} else {
					if (validate(o1)) {
						unlocked.remove(o1);
						locked.put(o1, Long.valueOf(now));
						return(o1);
					}else{
						// object failed validation
						unlocked.remove(o1);
						expire(o1);
					}
				}
			}
		}
		// no objects available, create a new one
		o1 = create(source);
		locked.put(o1, Long.valueOf(now));
		if (LOGGER.isTraceEnabled())
			LOGGER.trace("register   > Tamaño de las pilas: " +
				"locked= " + locked.size() + " unlocked: " + unlocked.size());
		return(o1);
	}

	public synchronized void unregister(EditionEvent o) {
		locked.remove(o);
		// The release time starts the 5 s expiry clock.
		unlocked.put(o, Long.valueOf(System.currentTimeMillis()));
		if (LOGGER.isTraceEnabled())
			LOGGER.trace("unregister > Tamaño de las pilas: " +
				 "locked= " + locked.size() + " unlocked: " + unlocked.size());
	}


}
