package es.vellanor.ita.crtcyl.client.cmd;

/**
 * Interfaz para implementar un monitor de panel de un comando crtdrd. El comando podrá ser
 * monitorizado a través de esta interfaz. El comando deberá registrarse en el monitor, una vez
 * terminado, e comando debe salir del monitor. Habrá un método para monitorizar: Cuando ser a-de
 * ejecutar una tarea sobre el comando, ya que el comando podrá está ejecutándose en asíncrono en
 * este panel.
 *
 *
 */
public interface CommandMonitor {

  /**
   * Libera recursos
   */
  void destroy();

  /**
   * Monitoriza la ejecución del comando a través de una tarea. El monitor se suspende durante la
   * ejecución de la tarea después la carga de los datos es reactivado de nuevo .
   *
   * @param task Tareac crtdr a tratar
   */
  void monitorize(Runnable task);

  /**
   * Registra el comando para ser monitorizado. Si esta ya registrado el registrado es ignorado.
   *
   * @param command comando registrado
   */
  void register(EditorCommand command);

  /**
   * Establece el intervalo de tiempo de monitorización. El intervalo de tiempo agrupará todas las
   * animaciones y procesos que se generencn esté entre ese intervalo.
   *
   * @param timeInterval intervalo de tiempo en milisegundos para cada monitorización.
   */
  void setTimeInterval(int timeInterval);

  /**
   * Establece el tiempo de espera por ejecución. Si un comando excede este tiempo y no es
   * finalizado el monitor dará el error. El comando seguirá activo.
   *
   * @param timeOut Tiempo en milisegundos del tiempo máximo de ejecución de comando
   */
  void setTimeOut(int timeOut);

  /**
   * Elimina el comando de la monitorización.
   *
   * @param command comando a eliminar
   */
  void unregister(EditorCommand command);
}
