package es.vellanor.ita.crtcyl.client.controller;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *         Un pool de objetos que soporta:
 *         # un tiempo de expiracion
 *         # se puede clonar
 *         TODO: mutex lock en lista se haga en cola bloqueante, y no con
 *         synchronized
 */
public class ObjectPool{

	protected static final Log LOGGER = LogFactory .getLog(ObjectPool.class);

	/**
	 * When true, create() clones the prototype. Otherwise it asks the prototype for a new
	 * instance.
	 */
	private boolean isClonePrototype = false;

	// default 15 segundos
	private long expirationTime = 15000;

	private boolean expirationEnabled = true;

	/* Prototipo que alimentara al pool */
	private Poolable prototype;

	/**
	 * Asigna el objeto de prototipo por el que se regiran las instancias
	 * creadas en el pool.
	 * 
	 * @param prototype
	 *            {@link Poolable}, debe proporcionar el objeto prototipo y
	 *            validar el contenido de los pools
	 * @param expirationTime
	 *            tiempo de vida en milisegundos de los objetos en el pool. Si es
	 *            cero, el pool no expira.
	 */
	public ObjectPool(Poolable prototype, long expirationTime) {
		this.prototype = prototype;
		// Zero turns expiry off. The 15 s default is then kept but never read by register().
		if (expirationTime == 0) {
			this.expirationEnabled = false;
		} else if (expirationTime < 0) {
			throw new IllegalArgumentException("Valor no permitido: "
					+ expirationTime);
		} else
			this.expirationTime = expirationTime;
		// unlocked maps released objects to their release time. locked maps handed-out objects to
		// the time they were handed out.
		unlocked = new Hashtable<Poolable, Long>();
		locked = new Hashtable<Poolable, Long>();
	}

	/**
	 * Crea una instancia individual, clonando el prototipo o pidiendole una
	 * nueva instancia, y la inicializa con los datos recibidos.
	 * 
	 * @return
	 */
	private Poolable create(Object o) {
		// A prototype is required whether cloning or instantiating.
		if (prototype == null)
			throw new IllegalStateException("No se ha fijado "
					+ "el objeto de prototipo de referencia");
		Poolable newObject = null;
		if (isClonePrototype) {
			newObject = (Poolable) prototype.clone();
			if (o != null)
				newObject.init(o);
		} else {
			try {
				newObject = o != null ? (Poolable) prototype.newInstance()
						: (Poolable) prototype.newInstance(o);
			} catch (Throwable e) {
				// Any failure from the prototype, errors included, is rethrown unchecked with the
				// cause kept.
				throw new IllegalStateException("Error al instanciar un "
						+ "objeto de la clase de referencia del prototipo :"
						+ e.getMessage(), e);
			}
		}
		if (o != null)
			newObject.init(o);
		return newObject;
	}

	/**
	 * Reinica la instancia del objeto poolable, lo deja inicializado
	 * 
	 * @param o
	 */
	private void expire(Poolable o) {
		o.reset();
	}

	/**
	 * Metodo que permite saber si el objeto es valido
	 * 
	 * @param o
	 * @return
	 */
	private boolean validate(Poolable o) {
		return (o.validate());
	}

	/** Devuelve el tiempo de vida en milisegundos de las instancias del pool. */
	public long getExpirationTime() {
		return expirationTime;
	}

	public Poolable getPrototype() {
		return prototype;
	}

	/**
	 * Devuelve true si las instancias inicializadas en el pool, son el resultado
	 * de clonar el objecto de prototipo inicial
	 */
	public boolean isClonePrototype() {
		return isClonePrototype;
	}

	/**
	 * Purga los objetos inactivos que se mantengan en el pool
	 */
	public void purge() {
		// Drops released objects without calling reset(). Handed-out objects in locked are kept.
		unlocked.clear();
	}

	/** un pool de objetos con los elementos que se liberan */
	private final Hashtable<Poolable, Long> unlocked;

	/** un pool de objetos con los elementos que se registran en el pool */
	private final Hashtable<Poolable, Long> locked;

	/**
	 * Obtener un objecto listo para ser usado.
	 * 
	 * @param data
	 *            datos usados para la inicializacion del objeto (null para no
	 *            inicializar)
	 * @return instancia~copia del objeto inicializara (init(data))
	 * @see #unregister(Poolable)
	 */
	public synchronized Poolable register(Object data) {
		Poolable o;
		long now = System.currentTimeMillis();

		if (unlocked.size() > 0) {
			// Hashtable key enumerations are not fail-fast, so removing entries while walking them
			// does not throw.
			Enumeration<Poolable> e = unlocked.keys();

			while (e.hasMoreElements()) {
				System.out.println("iterando");
				o = e.nextElement();
				// With expiry on, objects released within expirationTime that pass validate() are
				// reused, while the others are removed and reset. Example: released at 1000 with
				// 15000 ms, still reusable at 16000, removed at 16001.
				if (expirationEnabled) {
					// Procesamiento de la expiracion del objeto
					if ((now - unlocked.get(o).longValue()) <= expirationTime && validate(o)) {
						unlocked.remove(o);
						locked.put(o, Long.valueOf(now));
						if (data != null)
							o.init(data);
						return (o);
					}
					unlocked.remove(o);
				} else {
					// With expiry off, the first object that passes validate() moves to locked and
					// is reused. Objects that fail are dropped and reset.
					if (validate(o)) {
						unlocked.remove(o);
						locked.put(o, Long.valueOf(now));
						if (data != null)
							o.init(data);
						return (o);
					}
					// object failed validation
					unlocked.remove(o);
				}
				expire(o);
			}
		}
		// no objects available, create a new one
		o = create(data);
		locked.put(o, Long.valueOf(now));
		if (LOGGER.isTraceEnabled())
			LOGGER.trace("register: Tamaño de las pilas de objetos " + prototype.getClass() + ": "
					+ "locked= " + locked.size() + " unlocked: "
					+ unlocked.size());
		return (o);
	}

	public void setClonePrototype(boolean isClonePrototype) {
		this.isClonePrototype = isClonePrototype;
	}

	/**
	 * Fija el tiempo de vida de los objetos del pool, en milisegundos. Pasado
	 * este tiempo, se pasa la invocacion al metodo {@link #expire(Poolable)}.
	 * 
	 * @param expirationTime
	 */
	public void setExpirationTime(long expirationTime) {
		// Only the duration changes. A pool built with zero keeps expiry off, and negative values
		// are not checked here.
		this.expirationTime = expirationTime;
	}

	public void setPrototype(Poolable prototype) {
		this.prototype = prototype;
	}

	/**
	 * Dehacerse de este objeto. Caduca, pero no se libera. Se desubscribe
	 * 
	 * @see #register(Object o)
	 */
	public synchronized void unregister(Poolable o) {
		// Objects this pool never handed out are still added to the released set. The release time
		// starts the expiry clock.
		locked.remove(o);
		unlocked.put(o, Long.valueOf(System.currentTimeMillis()));
		LOGGER.trace("unregister > Tamaño de las pilas: " + "locked= "
				+ locked.size() + " unlocked: " + unlocked.size());
	}
}
