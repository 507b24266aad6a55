package es.vellanor.ita.crtcyl.client.cmd;

import java.util.ArrayList;

/**
 * Excepción generada por un Comand agregado. Contiene la lista de excepciones de cada comando.
 *
 *
 */
public class AgrCommandException extends CommandException {

  private static final long serialVersionUID = 8901071054191424380L;
  /**
   * Every constructor creates this list, so it is never null and addCmdException cannot fail on
   * it.
   */
  private ArrayList<CommandException> excepcionesList = null;

  /**
   * Contructor
   *
   * @param msg mensaje de error
   */
  public AgrCommandException(String msg) {
    super(msg);
    excepcionesList = new ArrayList<CommandException>();
  }

  /**
   * Contructor con excepción anidada
   *
   * @param msg mensaje de error
   * @param nestedExeption excepción anidada
   */
  public AgrCommandException(String msg, Exception nestedExeption) {
    super(msg, nestedExeption);
    excepcionesList = new ArrayList<CommandException>();
  }

  /**
   * Contructor con excepción anidada
   *
   * @param msg mensaje de error
   * @param nestedExeption excepción anidada
   */
  public AgrCommandException(String msg, Throwable nestedExeption) {
    super(msg, nestedExeption);
    excepcionesList = new ArrayList<CommandException>();
  }

  /**
   * Añade excepciones a la lista
   *
   * @param e Exeption
   */
  public void addCmdException(CommandException e) {
    // Accepts null and duplicates, and keeps insertion order.
    excepcionesList.add(e);
  }

  /**
   * Obtiene la lista de excepciones
   *
   * @return excepciones de cada comando
   */
  public ArrayList<CommandException> getCmdexceptionList() {
    // Returns the live list, not a copy. Changes made by the caller affect this exception.
    return excepcionesList;
  }

}
