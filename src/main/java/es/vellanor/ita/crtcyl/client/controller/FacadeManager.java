package es.vellanor.ita.crtcyl.client.controller;

import es.vellanor.ita.crtcyl.client.cmd.AggregatedCommand;
import es.vellanor.ita.crtcyl.client.cmd.CommandParams;
import es.vellanor.ita.crtcyl.client.cmd.EditorCommand;

/**
 * Entry point that runs editor commands, single or aggregated, under an event type, and undoes
 * them. View mediators are added with registerEventMediator.
 */
public interface FacadeManager {

	/** shutdown del FMgr */
	public void destroy();

	/**
	 * Ejecutar y LOG el comando agregado
	 * 
	 * @param oMultiCommand
	 *            comando agregado
	 * @param eventType
	 */
	public void execute(AggregatedCommand oMultiCommand, int eventType);

	/**
	 * Ejecutar y LOG el EditorCommand
	 * 
	 * @param oCommand
	 *            COMANDO
	 * @param eventType
	 *            INT, event type
	 * @param params
	 *            PARAMS
	 */
	public void execute(EditorCommand oCommand, int eventType, CommandParams params);

	/** add a mediator to the pool */
	public void registerEventMediator(ViewMediator oMediator);

	/** Deshacer las operaciones realizadas en el command pool */
	public void undoCommands(int intentos);
}
