package es.vellanor.ita.crtcyl.client.controller;

import java.util.EventObject;
import java.util.List;

/**
 *         Clase de eventos lanzados desde una herramienta, a otras herramientas, a los viewers
 *         (menu, toolbar, ...), y al centro de mediaciones / control.
 * 
 *         Estos eventos pueden estar en un pool gestionado desde una fabrica,
 *         que va instanciando estos EditionEvent.
 * 
 */
public class EditionEvent extends EventObject {

	private static final long serialVersionUID = -3675740640975113255L;
	/**
	 * Shared by every event. When it is set, destroy() hands the event back to this factory for
	 * reuse. When it is null, destroy() only clears the event's fields.
	 */
	private static EditionEventFactory factory;

	/**
	 * Event ids are grouped by hundreds: 1xx selection, 2xx sketch, 3xx command, 4xx map render.
	 * Listeners register per id, so each value must stay unique.
	 */
	public static final int GROUP_SELECT = 100;

	/**
	 * In this group INIT is +2 and CHANGE is +1, unlike the other groups. Code compares the
	 * numbers, so keep the values rather than the order of declaration.
	 */
	public static final int SELECTION_MULT_INIT = GROUP_SELECT + 2;
	/** actualizar el contenido del objeto. El contenido esta en params */
	public static final int SELECTION_MULT_CHANGE = GROUP_SELECT + 1;
	public static final int SELECTION_MULT_ADDED = GROUP_SELECT + 3;
	public static final int SELECTION_MULT_END = GROUP_SELECT + 4;
	public static final int SELECTION_MULT_CANCEL = GROUP_SELECT + 5;

	public static final int GROUP_SKETCH = 200;
	public static final int SKETCH_INIT = GROUP_SKETCH + 1;
	/** actualizar el contenido del objeto. El contenido esta en params */
	public static final int SKETCH_CALCULATE = GROUP_SKETCH + 2;
	public static final int SKETCH_END = GROUP_SKETCH + 3;
	public static final int SKETCH_CANCEL = GROUP_SKETCH + 4;

	public static final int GROUP_COMMAND = 300;
	public static final int COMMAND_EXEC_INIT = GROUP_COMMAND + 1;
	public static final int COMMAND_EXEC_PROGRESS = GROUP_COMMAND + 2;
	public static final int COMMAND_EXEC_TIMEOUT = GROUP_COMMAND + 3;
	public static final int COMMAND_EXEC_END = GROUP_COMMAND + 4;
	/** error en la ejecucion de una operacion */
	public static final int COMMAND_EXEC_ERROR = GROUP_COMMAND + 80;

	public static final int GROUP_MAP_RENDER = 400;
	public static final int MAP_RENDER_INIT = GROUP_MAP_RENDER + 1;
	public static final int MAP_RENDER_END = GROUP_MAP_RENDER + 2;

	/** Parametros con los que trabaja el evento */
	private List params = null;

	/** Id del evento*/
	int id;

	/** Indica que accion se realizo sobre el objeto lanzador del evento */
	private String actionCommand;

	private int modifiers;

	private long when;

	/**
	 * Constructor
	 * @param source	objeto lanzador del evento
	 */
	public EditionEvent(Object source) {
		super(source);
	}

	/**
	 * Constructor
	 * @param source	objeto lanzador del evento
	 * @param id		identificador del evento
	 * @param command	indica que acción se realizó sobre el origen del evento
	 */
	public EditionEvent(Object source, int id, String command) {
		// Passes null params and 0 modifiers. The when timestamp is taken at construction.
		this(source, id, command, null, 0);
	}

	/**
	 * Constructor
	 * @param source		objeto lanzador del evento
	 * @param id			identificador del evento
	 * @param actionCommand indica que acción se realizó sobre el origen del evento
	 * @param params		parámetros con los que trabaja el evento
	 */
	public EditionEvent(Object source, int id, String actionCommand, List params) {
		this(source, id, actionCommand, params, System.currentTimeMillis(), 0);
	}

	/**
	 * Constructor
	 * @param source		objeto lanzador del evento
	 * @param id			identificador del evento
	 * @param actionCommand indica que acción se realizó sobre el origen del evento
	 * @param params		parámetros con los que trabaja el evento
	 * @param modifiers		máscara de las teclas con las que se ejecuta la acción
	 */
	public EditionEvent(Object source, int id, String actionCommand, List params, int modifiers) {
		this(source, id, actionCommand, params, System.currentTimeMillis(), modifiers);
	}

	/**
	 * Constructor
	 * @param source		objeto lanzador del evento
	 * @param id			identificador del evento
	 * @param actionCommand indica que acción se realizó sobre el origen del evento
	 * @param params		parámetros con los que trabaja el evento
	 * @param when			tiempo en milisegundos cuando se inició el evento
	 * @param modifiers		máscara de las teclas con las que se ejecuta la acción
	 */
	public EditionEvent(Object source, int id, String actionCommand, List params, long when, int modifiers) {
		super(source);
		this.id = id;
		this.actionCommand = actionCommand;
		this.when = when;
		this.modifiers = modifiers;
		this.params = params;
	}

	public static void setStaticFactory(EditionEventFactory factory) {
		EditionEvent.factory = factory;
	 }

	/**
	 * Clears the payload and returns this instance to the shared factory, which may hand it out
	 * again. Callers must not keep using or holding the event after destroy().
	 */
	public void destroy() {
		params = null;
		actionCommand = null;
		if (factory != null) factory.unregister(this);
	}

	public String getActionCommand() {
		return actionCommand;
	}

	/**
	 * Obtener id del objeto origen del evento
	 * @return	integer con el id del origen del evento
	 */
	public int getId() {
		return id;
	}

	/**
	 * Devuelve el evento de los modificadores incluidos en el evento
	 * @see java.awt.Event
	 * @return Máscara de modificadores para este evento
	 */
	public int getModifiers() {
		return modifiers;
	}

	/**
	 * Devuelve la lista de parámetros asociada al evento
	 * @return  Lista de objetos asociados al evento
	 */
	public List getParams() {
		return params;
	}

	/**
	 * Inicializa los valores del evento
	 */
	public void reset() {
		// Only the payload is cleared. Id, source, when and modifiers stay until setup()
		// overwrites them on reuse.
		this.actionCommand = null;
		this.params = null;
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public void setModifiers(int modifiers) {
		this.modifiers = modifiers;
	}

	public void setParams(List params) {
		this.params = params;
	}

	/**
	 * Fija los valores del evento
	 * @param source		objeto lanzador del evento
	 * @param id			identificador del evento
	 * @param actionCommand indica que acción se realizó sobre el origen del evento
	 * @param params		parámetros con los que trabaja el evento
	 * @param when			tiempo en milisegundos cuando se inició el evento
	 * @param modifiers		máscara de las teclas con las que se ejecuta la acción
	 */
	public void setup(Object source, int id, String actionCommand, List params, long when, int modifiers) {
		// Reinitialises a pooled instance. It assigns the protected source field inherited from
		// EventObject directly, since EventObject has no setter for it.
		this.id = id;
		this.source = source;
		this.actionCommand = actionCommand;
		this.params = params;
		this.when = when;
		this.modifiers = modifiers;
	}

	/**
	 * Devuelve el contenido del objeto como una cadena
	 * @return	contenido del objeto en formato String
	 */
	@Override
	public String toString() {
		return "eventType=" + id + ",source=" + source + ",cmd=" + actionCommand + ",when=" + when + ",modifiers=" + modifiers;
	}
}
