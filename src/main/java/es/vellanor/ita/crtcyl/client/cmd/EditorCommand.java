package es.vellanor.ita.crtcyl.client.cmd;

import es.vellanor.ita.crtcyl.client.controller.CommandContext;

/**
 * Los comandos Editor se crean con un constructor por defecto. En este caso los parámetros de los
 * comandos deben ser creados a través de setters. Esto facilita tener varios constructores, en cada
 * uno se asignan a través del propio comando.
 *
 * El comando no debe conocer la clase en la que va a ser usado. Debe estar desacoplado; El comando
 * por tanto debe implementa la interfaz que le permita trabajar en otros módulos, port ejemplo
 * Goo.ReproductorVectorAction
 *
 * El comando debe recibir su contexto de trabajo en la forma: Goo.ReproductorVectorAction y ser
 * tipado como uno que implemente cada grupo que puede soportar el comando. esto permite comandos
 * generales independientes a la aplicación que lo use, eliminando dependencias de comando
 * Asociación de constantes a parametros de entrada
 *
 */
public interface EditorCommand {

  /**
   * Cancela el proceso del comando. Método para cancelar el comando, Si el comando implementa un
   * monitor puede ser mostrado un view interrumpir.
   */
  void cancel();

  /**
   * Ejecución del comando. Se permite varios tipos de ejecución por comando o lo contrario.
   *
   * Si un comando aún está ejecutándose, devaría indicar este hecho .
   *
   * @param operation Operación a realizar de la lista de operaciones disponibles para el comando
   *        deseado.
   *
   * @param params Operaciones necesarios.
   *
   * @throws CommandException Excepción al ejecutar la operación en el comando, de ser una
   *         excepción prevista debe indicarlo, en caso contrario mostraría un mensaje de error
   *         genérico interno.
   */
  void doCommand(int operation, CommandParams params)
      throws CommandException;

  /**
   * Inicializa el comando; el comando se va a encargar de instanciar sus propios objetos.
   */
  void init();

  /**
   * Comprueba si el comando es del tipo Identificado. El comando podrá ser declarado con constantes
   * definidas en esta misma interfaz.
   *
   * @param commandId Identificador del comando
   * @return cierto si es del tipo indicado, falso en caso contrario
   */
  boolean isCommandType(String commandId);

  /**
   * Establece el contexto en el cual de ejecuta el comando.
   *
   * @param context Contexto de ejecución..
   */
  void setCmdContext(CommandContext context);

  /**
   * Algunos comandos permiten un método de deshacer. No todos los parametros son posibles deshacer.
   *
   * @param operation Operación a realizar de la lista de operaciones disponibles para el comando
   *        deseado.
   * @param params parametros del comando
   * @throws CommandException error al deshacer el comando
   */
  void undoCommand(int operation, CommandParams params)
      throws CommandException;
}
