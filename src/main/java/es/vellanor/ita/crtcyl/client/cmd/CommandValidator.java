package es.vellanor.ita.crtcyl.client.cmd;

/**
 * Validador genérico para validar las operaciones de un comando. Debe validar las operaciones de un
 * comando.
 *
 */
public interface CommandValidator {

  /**
   *
   * @param command Comando que se validará después de su ejecución, todas las operaciónes.
   */
  void onPostexecution(EditorCommand command);

  /**
   * Antes de implementar la operación, permite validar los datos que se introducen sobre el
   * comando.
   *
   * @param command Comando que se validará antes de su ejecución.
   */
  void onPreexecution(EditorCommand command);
}
