package es.vellanor.ita.crtcyl.client.cmd;

import java.util.Map;

/**
 * Fachada para comandos editor, se encarga de devolver los comandos registrados a través de su
 * identificador.
 *
 */
public interface CommandFactory {

  /**
   * Constante identificadora del comando de navegación Vectorial
   */
  public static final String NAVIGATION_VECTORIAL_COMMAND = "VectorialNavCmd";

  /**
   * Constante identificadora del comando de navegación Raster
   */
  public static final String NAVIGATION_RASTER_COMMAND = "RasterNavCmd";

  /**
   * Constante identificadora del comando de información de una entidad de dato
   */
  public static final String DATA_INFO_COMMAND = "InfFeatureCmd";

  /**
   * Constante identificadora del comando de actualización de entidades de dato
   */
  public static final String DATA_UPDATE_COMMAND = "UpdFeatureCmd";

  /**
   * Constante identificadora del comando de eliminación de datos
   */
  public static final String DATA_DELETE_COMMAND = "DelFeatureCmd";

  /**
   * Constante identificadora del comando de guardado de datos
   */
  public static final String SAVE_FEATURE_COMMAND = "SaveFeatureCmd";

  /**
   * Constante identificadora del comando de creación geometrías
   */
  public static final String GEOM_CREATION_COMMAND = "CreationCmd";

  /**
   * Constante identificadora del comando de división de geometrías
   */
  public static final String GEOM_DIVISION_COMMAND = "DivisionCmd";

  /**
   * Constante identificadora del comando de movimiento de geometrías
   */
  public static final String GEOM_MOVE_COMMAND = "MoveCmd";

  /**
   * Constante identificadora del comando de unión de geometrías
   */
  public static final String GEOM_UNION_COMMAND = "UnionCmd";

  /**
   * Constante identificadora del comando de búsqueda (identificación por capa y nombre) de
   * entidades de dato
   */
  public static final String SEARCH_FEATURE_COMMAND = "SearchFeatureCmd";


  /**
   * Constante identificadora del comando de selección y creación de selecciones.
   */
  public static final String SELECTION_CREATION_COMMAD = "SelectionCreationCmd";

  /**
   * Constante identificadora del comando aggregado.
   */
  public static final String AGREGATED_COMMAND = "AggrCmd";

  /**
   * Constante identificadora del comando vacio.
   */
  public static final String EMPTY_COMMAND = "EmptyCmd";

  /**
   * Destroy y libera los recursos usados por la aplicación
   */
  void destroy();

  /**
   * Obtiene un Comando agregado.
   *
   * @return Comando Aggregado
   *
   * @throws CommandException Error al crear el comando agregado
   */
  AggregatedCommand getAggregatedCommand() throws CommandException;

  /**
   * Obtiene el comando a través de su identificación
   *
   * @param commandName identificador del comando
   * @return Devuelve el comando deseado
   *
   * @throws CommandException Error al seleccionar el comando identificado
   */
  EditorCommand getCommand(String commandName) throws CommandException;

  /**
   * Obtiene un comando con sus parametros
   *
   * @param commandName idenficador del comando
   * @param params Parametros iniciales del comando
   * @return Comando Identificado
   *
   * @throws CommandException Error al seleccionar el comando identificado
   */
  EditorCommand getCommand(String commandName, Map<String, String> params)
      throws CommandException;

  /**
   * Establece las propiedades genéricas para todos los comandos
   *
   * @param properties lista con todas las propiedades
   */
  void setProperties(Map<String, Object> properties);

  /**
   * Establece el valor de una propiedad
   *
   * @param key identificador de a propiedad
   * @param property propiedad
   */
  void setProperty(String key, Object property);

}
