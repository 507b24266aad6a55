package es.vellanor.ita.crtcyl.client.cmd;

import java.util.HashMap;

/**
 * Excepción general para comandos. Los comandos formados por comandos agregados deberían generar una
 * instancia de esta.
 *
 * Para este tipo de excepción, se añaden errores genéricos y mensaje de tipo a mostrar al usuario
 *
 */
public class CommandException extends Exception {

  private static final long serialVersionUID = 6917238896682701478L;

  /**
   * Holds one message per command id. Calling setMsgExceptions again with the same id replaces the
   * earlier message.
   */
  private HashMap<Integer, String> exceptionsMsg = null;

  /**
   * Stays null until setShowMsg is called, and is independent of the per-command messages.
   */
  private String showMsg = null;

  /**
   * Constructor de comandofrmdrd exception
   *
   * @param msg mensaje de error del comando
   */
  public CommandException(String msg) {
    super(msg);
    exceptionsMsg = new HashMap<Integer, String>();
  }

  /**
   * Constructor de comandofrmdrd exception
   *
   * @param msg mensaje de error
   * @param nestedExeption Excepción derivada
   */
  public CommandException(String msg, Exception nestedExeption) {
    super(msg, nestedExeption);
    exceptionsMsg = new HashMap<Integer, String>();
  }

  /**
   * Constructor con Excepción de raiz
   *
   * @param msg mensaje de error
   * @param nestedExeption Excepción derivada
   */
  public CommandException(String msg, Throwable nestedExeption) {
    super(msg, nestedExeption);
    exceptionsMsg = new HashMap<Integer, String>();
  }

  /**
   * Obtiene el mensaje de error del agrupado
   *
   * @param id identificador del comando
   * @return mensaje de error
   */
  public String getMsgExceptions(int id) {
    // Returns null when no message was stored for the id.
    return exceptionsMsg.get(id);
  }

  public String getShowMsg() {
    return showMsg;
  }

  /**
   * ¿contiene errores el agregado para el comando indicado?
   *
   * @param id identificador del comando
   * @return cierto si hay un mensaje de error para el comando
   */
  public boolean isContainsException(int id) {
    // The boxed key equals an autoboxed key, so this gives the same answer as containsKey(id).
    return exceptionsMsg.containsKey(new Integer(id));
  }

  /**
   * Indica si no existe errores en la excepción
   *
   * @return cierto si no hay mensajes de error
   */
  public boolean isRitchException() {
    // Returns true when no command message has been recorded, and false as soon as one exists.
    return exceptionsMsg.isEmpty();
  }

  /**
   * Añade un mensaje de error
   *
   * @param id id del comando que generó el error
   * @param msg mensaje de error
   */
  public void setMsgExceptions(int id, String msg) {
    exceptionsMsg.put(id, msg);
  }

  /**
   * Añade un mensaje de error para ser mostrado al usuario
   *
   * @param msg mensaje a mostrar
   */
  public void setShowMsg(String msg) {
    showMsg = msg;
  }

}
