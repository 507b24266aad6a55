package es.vellanor.ita.crtcyl.client.cmd;

/**
 * Entrada de comando agregado, contiene el comando, y el tipo de operación que
 * ejecutará sobre la entidad
 *
 *
 */
public interface AgrCmdEntry {

  EditorCommand getCommand();

  /**
   * The operation value given with this entry's command in addCommand.
   */
  int getOperation();

  CommandParams getParams();

}
