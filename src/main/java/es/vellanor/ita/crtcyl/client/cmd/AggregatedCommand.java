package es.vellanor.ita.crtcyl.client.cmd;

import java.util.Iterator;
import java.util.List;

/**
 * Comando agregado es composición de comandos Editor. Al ejecutarse el comando
 * ejecutara los comandos aqupados según se determine el modo de ejecución,
 * secuencial,asyncencrono o paralelo sincro.
 */

public interface AggregatedCommand extends EditorCommand {

  /**
   * * Ejecución secuencial asincrona de los comandos
   */
  public static final int SEQUENTIAL = 1;

  /**
   * Ejecución paralela sincrona de los comandos
   */
  public static final int PARALLEL_SYNC = 2;

  /**
   * Ejecución paralela asincrona de los comandos
   */
  public static final int PARALLEL_ASYN = 3;

  /**
   * Añade un comando dentro del agregado
   *
   * @param index posición del comando en el agregado
   * @param command comando a añadir
   * @param operation operación de ejecución de comando si hay varias operaciones
   * @param params parametros del comando
   */
  void addCommand(int index, EditorCommand command, int operation,
      CommandParams params);

  /**
   * Elimina todos los comandos del agregado
   */
  void delAllCommands();

  /**
   * Elimina un comando de la agregación según su posición
   *
   * @param index posición
   */
  void delCommand(int index);

  /**
   * Devuelve un iterador con cada una de las entradas comando
   *
   * @return iterador de entradas
   */
  Iterator<AgrCmdEntry> getCommandEntries();

  /**
   * Obtiene la lista de parámetros de todos los comandos
   *
   * @return lista de parámetros de comandos
   */
  List<CommandParams> getCommandParams();

  /**
   * Obtiene la lista de comandos
   *
   * @return lista de comandos agregados
   */
  List<EditorCommand> getCommands();

  /**
   * Obtiene el modo de ejecución de los comandos
   *
   * @return modo de ejecución
   */
  int getExecutionType();

  /**
   * número de comando en el agregado
   *
   * @return número de comandos
   */
  int getNumCommands();


  /**
   * Returns a raw List with no element type, unlike getCommandParams and getCommands.
   */
  List getObjects2Renderize();

  /**
   * Establece el modo de ejecución de lo comandos que compone el agragado
   *
   * @param executionType modo de ejecución
   */
  void setExecutionType(int executionType);
}
