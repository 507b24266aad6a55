package es.vellanor.ita.crtcyl.client.cmd.impl;

import es.vellanor.ita.crtcyl.client.cmd.AggregatedCommand;
import es.vellanor.ita.crtcyl.client.cmd.AgrCmdEntry;
import es.vellanor.ita.crtcyl.client.cmd.CommandParams;
import es.vellanor.ita.crtcyl.client.cmd.EditorCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Agrega varios comandos {@link EditorCommand} para ser ejecutados secuencialmente o bien
 * paralelamente.
 * <p>
 * Este comando no admite parámetros ni operación de ejecución.
 * 
 * @see AggregatedCommand
 * 
 */
public class AggregatedCommandImpl extends AbstractEditionCommand implements AggregatedCommand {

  // Constantes de ejecución de los comandos contenidos según el tipo de
  // ejecución.
  /** Comandos ejecutados secuencialmente */
  public static final int SEQUENTIAL = 1;
  /** Comandos ejecutados de forma sincronizada */
  public static final int PARALLEL_SYNC = 2;
  /** Comandos ejecutados de forma asincronizada aunque el resultado debe esperar */
  public static final int PARALLEL_ASYN = 3;

  // Modo de ejecución de los comandos
  private int executionType;


  /**
   * Entries keep their list position. getCommandParams, getCommands and getObjects2Renderize all
   * report results in this order.
   */
  private List<AgrCmdEntry> cmdEntries = null;

  public AggregatedCommandImpl() {
    // Small initial capacity; the list grows as commands are added.
    cmdEntries = new ArrayList<AgrCmdEntry>(3);
  }

  /**
   * Añade un comando a la lista de comandos en la posición indicada.
   * 
   * @param index
   * @param command
   * @param operation
   * @param params
   */
  @Override
  public void addCommand(int index, EditorCommand command, int operation, CommandParams params) {
    // index must be between 0 and the current size, or List.add throws IndexOutOfBoundsException.
    // An entry already at that index shifts one place right.
    cmdEntries.add(index, new CommandEntry(command, operation, params));
  }
  
  /**
   * Sin efecto para el comando agregado.
   * 
   * @see es.vellanor.ita.crtcyl.client.cmd.EditorCommand#cancel()
   */
  @Override
  public void cancel() {
  }

  /**
   * Elimina todos los comandos.
   * 
   */
  @Override
  public void delAllCommands() {
    cmdEntries.clear();
  }

  /**
   * Elimina el comando de la posición indicada.
   * 
   * @param pos
   */
  @Override
  public void delCommand(int pos) {
    // Removal shifts every later entry one position left, so positions held for those commands
    // change.
    cmdEntries.remove(pos);

  }

  /**
   * No realiza ninguna acción.
   * 
   * @see es.vellanor.ita.crtcyl.client.cmd.EditorCommand#doCommand(int,
   *      es.vellanor.ita.crtcyl.client.cmd.CommandParams)
   */
  @Override
  public void doCommand(int operation, CommandParams params) {
  }

  /** Iterador sobre las entradas de comandos contenidas en el comando Aggregado
   * 
   * @see es.vellanor.ita.crtcyl.client.cmd.AggregatedCommand#getCommandEntries()
   */
  @Override
  public Iterator<AgrCmdEntry> getCommandEntries() {
    // Live iterator over the internal list. Adding or deleting commands while iterating makes it
    // throw ConcurrentModificationException, and Iterator.remove deletes the entry itself.
    return cmdEntries.iterator();
  }

  /**
   * Retorna los parámetros de cada uno de los comandos contenidos.
   */
  @Override
  public List<CommandParams> getCommandParams() {
    // A new list is built on each call, so changing it does not alter the entries.
    ArrayList<CommandParams> params = new ArrayList<CommandParams>(cmdEntries.size());
    for (AgrCmdEntry cmdentry : cmdEntries) {
      params.add(cmdentry.getParams());
    }
    return params;
  }

  /** Retorna la lista de sub-comandos contenidos en el comando
   * 
   * @see es.vellanor.ita.crtcyl.client.cmd.AggregatedCommand#getCommands()
   */
  @Override
  public List<EditorCommand> getCommands() {
    ArrayList<EditorCommand> cmds = new ArrayList<EditorCommand>(cmdEntries.size());
    for (int i = 0; i < cmdEntries.size(); i++) {
      cmds.add(cmdEntries.get(i).getCommand());
    }
    return cmds;
  }

  /** Modo de ejecución que define como se ejecutan los comandos contenidos en el comando agregado
   * 
   * @see es.vellanor.ita.crtcyl.client.cmd.AggregatedCommand#getExecutionType()
   */
  @Override
  public int getExecutionType() {
    return executionType;
  }

  /**
   * Número de comandos contenidos.
   * 
   * @return
   */
  @Override
  public int getNumCommands() {
    return cmdEntries.size();
  }

  /** Retorna la lista de todos los objetos que deben ser representados
   * 
   * @see es.vellanor.ita.crtcyl.client.cmd.CommandParams#getObjects2Renderize()
   */
  @Override
  public List getObjects2Renderize() {
    // Flattens every entry's render list into one, first by entry order and then by each list's
    // own order. Entries whose list is null add nothing: entries holding [a, b], null and [c] give
    // [a, b, c].
    ArrayList list = new ArrayList(cmdEntries.size());
    for (int i = 0; i < cmdEntries.size(); i++) {
      CommandParams params = cmdEntries.get(i).getParams();
      if (params.getObjects2Renderize() != null) {
        for (int j = 0; j < params.getObjects2Renderize().size(); j++) {
          list.add(params.getObjects2Renderize().get(j));
        }
      }
    }
    return list;
  }

  /**
   * @return the progress
   */
  public int getProgress() {
    // Always 0; no progress is tracked.
    return 0;
  }

  @Override
  public void init() {

  }

  /** Retorna true si el comando es del tipo especificado
   * 
   * @see es.vellanor.ita.crtcyl.client.cmd.EditorCommand#isCommandType(java.lang.String)
   */
  @Override
  public boolean isCommandType(String commandType) {
    // Same identifier the factory uses to declare this class.
    String AggregatedCmd = "AggrCmd";
    if (commandType.equals(AggregatedCmd)) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    final int size = cmdEntries.size();
    // An empty aggregate yields "". Two entries give "<cmdA, 1, pA> |\n <cmdB, 2, pB>", with no
    // separator after the last one.
    String str = "";
    for (int i = 0; i < size; i++) {
      final AgrCmdEntry entry = cmdEntries.get(i);

      str = new StringBuilder().append(str).append("<").append(entry.getCommand()).append(", ").append(entry.getOperation()).append(", ").append((entry.getParams())).append(">").toString();
      if (i != size - 1) {
        str = str + " |\n ";
      }
    }
    return str;
  }

  /**
   * @param executionType the executionType to set
   */
  @Override
  public void setExecutionType(int executionType) {
    this.executionType = executionType;
  }

  /**
   * No realiza ninguna acción.
   * 
   * @param operation
   * @param params
   */
  @Override
  public void undoCommand(int operation, CommandParams params) {
  }

  /**
   * Inner non-static class, so each entry holds a reference to the aggregate that created it.
   */
  public class CommandEntry implements AgrCmdEntry {
    CommandParams params;
    EditorCommand cmd;
    int operation;

    public CommandEntry(EditorCommand cmd, int operation, CommandParams params) {
      this.cmd = cmd;
      this.operation = operation;
      this.params = params;
    }

    /**
     * @return the cmd
     */
    @Override
    public EditorCommand getCommand() {
      return cmd;
    }

    /**
     * @return the operation
     */
    @Override
    public int getOperation() {
      return operation;
    }

    /**
     * @return the params
     */
    @Override
    public CommandParams getParams() {
      return params;
    }
  }
}
