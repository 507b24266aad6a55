package es.vellanor.ita.crtcyl.client.cmd.impl;

import es.vellanor.ita.crtcyl.client.cmd.CommandException;
import es.vellanor.ita.crtcyl.client.cmd.CommandParams;
import es.vellanor.ita.crtcyl.client.cmd.EditorCommand;
import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Comando que permite navegar sobre una o varias capas ráster siempre que todas procedan de la
 * misma fuente de datos.
 * 
 */
public class RasterNavigationCmd extends AbstractEditionCommand implements
    EditorCommand {
// Operaciones soportadas por el comando
  /** Identifica la operación de navegación sobre una capa de tipo ráster */
  public static final int OP_NAV_LAYER = 2;
  /** Identifica la operación de navegación sobre una lista de capas de tipo ráster */
  public static final int OP_NAV_LAYER_LIST = 1;

  /**
   * <p>
   * 
   * @param layer
   * @param filter
   * @param params
   * @throws CommandException
   */

  public void navigateRaster(RasterLayer layer, NavigationFilter filter,
      CommandParams params) throws CommandException {
    try {
      // The navigation DAO is fetched for each layer. DAOException becomes CommandException, and
      // other runtime exceptions pass through unchanged.
      daoFactory.getNavigationDAO(layer).navigate(layer, filter);
    } catch (DAOException dao) {
      throw new CommandException("Excepción al navegar capa raster", dao);
    }
    ArrayList objects2Draw = new ArrayList<RasterLayer>(1);
    objects2Draw.add(layer);

    // Replaces any earlier render list with a list holding only this layer.
    params.setObjects2Renderize(objects2Draw);
  }

  /**
   * Ver {@link #navigateRaster(RasterLayer, NavigationFilter, CommandParams)}.
   * 
   * @param layers
   * @param filter
   * @param params
   * @throws CommandException
   */

  public void navigateRaster(List<RasterLayer> layers,
      NavigationFilter filter, CommandParams params)
      throws CommandException {
    try {
      for (int i = 0; i < layers.size(); i++) {
        // Each call overwrites objects2Renderize, and the next line replaces it with the whole
        // input list. The first failing layer stops the loop after earlier layers have already
        // navigated.
        this.navigateRaster(layers.get(i), filter, params);

      }
      params.setObjects2Renderize(layers);
    } catch (Exception e) {
      // Wraps every exception, including the CommandException from a single layer, so a
      // DAOException cause ends up two levels down.
      throw new CommandException(
          "Excepción al navegar en la capa ráster", e);
    }
  }

  /**
   * Sin efecto para el comando de navegación ráster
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
        .containsKey(INPUT_LAYER) || params
        .containsKey(INPUT_LIST_LAYERS)))) {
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
    try {
      Map inputs = params.getInputs();
      NavigationFilter navParams = (NavigationFilter) inputs
          .get(INPUT_NEW_NAV_PARAM);
      // Only OP_NAV_LAYER (2) and OP_NAV_LAYER_LIST (1) act. Any other value does nothing and
      // returns normally.
      switch (operation) {
      case OP_NAV_LAYER:
        this.navigateRaster((RasterLayer) inputs.get(INPUT_LAYER),
            navParams, params);
        break;
      case OP_NAV_LAYER_LIST:
        this.navigateRaster((List) inputs.get(INPUT_LIST_LAYERS),
            navParams, params);
        break;
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new CommandException("Excepción al navegar en la capa ráster",
          e);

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
    try {
      Map inputs = params.getInputs();
      // Undo navigates again with the filter stored under INPUT_OLD_NAV_PARAM. That entry must
      // still hold the state from before doCommand.
      NavigationFilter navParams = (NavigationFilter) inputs
          .get(INPUT_OLD_NAV_PARAM);
      switch (operation) {
      case OP_NAV_LAYER:
        this.navigateRaster((RasterLayer) inputs.get(INPUT_LAYER),
            navParams, params);
        break;
      case OP_NAV_LAYER_LIST:
        this.navigateRaster((List) inputs.get(INPUT_LIST_LAYERS),
            navParams, params);
        break;
      }

    } catch (Exception e) {
      throw new CommandException("Excepción al navegar en la capa ráster",
          e);

    }

  }

}
