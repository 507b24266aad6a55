package es.vellanor.ita.crtcyl.client.cmd.impl;

import es.vellanor.ita.crtcyl.client.cmd.CommandException;
import es.vellanor.ita.crtcyl.client.cmd.CommandParams;
import es.vellanor.ita.crtcyl.client.cmd.EditorCommand;
import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Comando que permite navegar sobre una o varias capas vectoriales siempre que todas procedan de la
 * misma fuente de datos.
 * 
 */
public class VectorialNavigationCmd extends AbstractEditionCommand implements
    EditorCommand {

// Operaciones soportadas por el comando
  /** Identicica la operación de navegación sobre una capa de tipo vectorial */
  public static final int OP_NAV_LAYER = 2;
  /** Identifica la operación de navegación sobre una lista de capas de tipo vectorial */
  public static final int OP_NAV_LAYER_LIST = 1;

  /**
   * <p>
   * 
   * @param layer
   * @param filter
   * @param params
   * @throws CommandException
   */
  public void navigateVectorial(VectorialLayer layer, NavigationFilter filter,
      CommandParams params) throws CommandException {

    try {
      // The navigation DAO is fetched for each layer. DAOException becomes CommandException, and
      // other runtime exceptions pass through unchanged.
      daoFactory.getNavigationDAO(layer).navigate(layer, filter);
    } catch (DAOException dao) {
      throw new CommandException("Excepción al navegar capa Vectorial", dao);
    }
    ArrayList objects2Draw = new ArrayList<VectorialLayer>(1);
    objects2Draw.add(layer);
    // Replaces any earlier render list with a list holding only this layer.
    params.setObjects2Renderize(objects2Draw);
  }

  /**
   * Ver {@link #navigateVectorial(VectorialLayer, NavigationFilter, CommandParams)}.
   * 
   * @param layers
   * @param filter
   * @param params
   * @throws CommandException
   */
  public void navigateVectorial(List<VectorialLayer> layers,
      NavigationFilter filter, CommandParams params) throws CommandException {
    try {
      int i = 0;
      // Each call overwrites objects2Renderize, and the list itself becomes the render list after
      // the loop. The first failing layer stops the loop after earlier layers have already
      // navigated.
      while (i < layers.size()) {
        this.navigateVectorial(layers.get(i), filter, params);
        i++;
      }
      params.setObjects2Renderize(layers);
    } catch (Exception e) {
      e.printStackTrace();
      // Wraps every exception, including the CommandException from a single layer, so a
      // DAOException cause ends up two levels down.
      throw new CommandException(
          "Excepción al navegar en la capa vectorial", e);
    }
  }

  /** Sin efecto para el comando de navegación vectorial
   * 
   * @see es.vellanor.ita.crtcyl.client.cmd.EditorCommand#cancel()
   */
  @Override
  public void cancel() {

  }

  /** Chequea si los parámetros del comando son correctos.
   * 
   * @param params lista de atributos del comando de navegación, lista de capas y filtro de navegación
   */
  public void checkParams(Map params) {
    // Both the new and the old navigation parameters are required, plus either the single layer
    // key or the layer list key. Anything missing throws IllegalArgumentException.
    if (!(params.containsKey(INPUT_NEW_NAV_PARAM)
        && params.containsKey(INPUT_OLD_NAV_PARAM) && (params
        .containsKey(INPUT_LAYER) || params.containsKey(INPUT_LIST_LAYERS)))) {
      LOGGER.error("Parámetros incorrectos del comando");
      throw new IllegalArgumentException(
          "Parámetros incorrectos del comando");
    }
  }

  /** Ejecuta el comando indicando la operación y la capa o lista de capas sobre las que se efectua la navegación
   * 
   * @param operation de navegación que va a realizar véase {@link #OP_NAV_LAYER} y {@link #OP_NAV_LAYER_LIST}
   * @param params parámetros del comando de navegación: entre ellos, lista de capas, filtro de navegación
   * @throws CommandException
   * 
   * @see es.vellanor.ita.crtcyl.client.cmd.EditorCommand#doCommand(int,
   *      es.vellanor.ita.crtcyl.client.cmd.CommandParams)
   */
  @Override
  public void doCommand(int operation, CommandParams params)
      throws CommandException {
    Map inputs = params.getInputs();
    // Only CommandException is caught here. A wrong type under an input key raises
    // ClassCastException, which escapes unwrapped and unlogged, unlike in RasterNavigationCmd.
    try {
      NavigationFilter navParams = (NavigationFilter) inputs
          .get(INPUT_NEW_NAV_PARAM);
      // Only OP_NAV_LAYER (2) and OP_NAV_LAYER_LIST (1) act. Any other value does nothing and
      // returns normally.
      switch (operation) {

      case OP_NAV_LAYER:
        this.navigateVectorial((VectorialLayer) inputs.get(INPUT_LAYER),
            navParams, params);
        break;

      case OP_NAV_LAYER_LIST:
        this.navigateVectorial((List) inputs.get(INPUT_LIST_LAYERS),
            navParams, params);
        break;
      }
    } catch (CommandException e) {
      LOGGER.error("Error en la ejecución de la operacion " + operation, e);
      // Logged with the operation number before rethrowing; the original exception stays as the
      // cause.
      throw new CommandException("Error en la ejecución de la operacion ", e);
    }
  }

  @Override
  public void init() {

  }

  @Override
  public boolean isCommandType(String commandType) {

    // Always false, so no type identifier matches this command.
    return false;
  }

  /*** Función para deshacer la navegación.
   * 
   * @param operation operación de navegación que va a deshacer. Ahora, vuelve a navegar con un parámetro de navegación
   * previo al actual
   * @param params parámetros 
   * @throws CommandException excepción en caso de fallo
   * 
   * @see es.vellanor.ita.crtcyl.client.cmd.EditorCommand#undoCommand(int,
   *      es.vellanor.ita.crtcyl.client.cmd.CommandParams)
   */
  @Override
  public void undoCommand(int operation, CommandParams params)
      throws CommandException {
    Map inputs = params.getInputs();
    try {
      // Both operations navigate again with the filter stored under INPUT_OLD_NAV_PARAM. That
      // entry must still hold the state from before doCommand.
      NavigationFilter navParams = (NavigationFilter) inputs
          .get(INPUT_OLD_NAV_PARAM);
      switch (operation) {
      case OP_NAV_LAYER:
        this.navigateVectorial((VectorialLayer) inputs.get(INPUT_LAYER),
            navParams, params);
        break;
      case OP_NAV_LAYER_LIST:
        this.navigateVectorial((List) inputs.get(INPUT_LIST_LAYERS),
            navParams, params);
        break;
      }

    } catch (CommandException e) {
      LOGGER.error("Error en la ejecución de la operacion " + operation, e);
      throw new CommandException("Error en la ejecución de la operacion ", e);
    }

  }

}
