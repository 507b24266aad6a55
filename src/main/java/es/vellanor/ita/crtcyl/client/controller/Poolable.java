package es.vellanor.ita.crtcyl.client.controller;

/**
 * Interfaz que deben implementar las clases que puede pertencer al
 * ObjectPool.
 */
public interface Poolable extends Cloneable{


	public Object clone();

	/**
	 * Receives the data passed to ObjectPool.register whenever it is not null.
	 */
	public void init(Object o);

	public Object newInstance();
	public Object newInstance(Object o);

	public void reset();

	public boolean validate();

}
