package es.vellanor.ita.crtcyl.client.cmd.impl;

import es.vellanor.ita.crtcyl.client.cmd.CommandException;
import es.vellanor.ita.crtcyl.client.cmd.CommandParams;
import es.vellanor.ita.crtcyl.client.cmd.EditorCommand;
import es.vellanor.ita.crtcyl.client.controller.CommandContext;
import es.vellanor.ita.crtcyl.client.dao.DAOFactory;
import es.vellanor.ita.crtcyl.core.model.Operation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase base que define determinadas propiedades y comportamiento comunes a todos los comandos
 * 
 */
public abstract class AbstractEditionCommand implements Cloneable {


  /**
   * Shared by all subclasses, so their messages are logged under this base class name rather than
   * their own.
   */
  protected static final Log LOGGER = LogFactory.getLog(AbstractEditionCommand.class);
  /**
   * Inputs are looked up by these string values, not by the constant names, and several differ:
   * INPUT_LAYER is "UNIQUE_LAYER" and INPUT_LIST_LAYERS is "LIST_LAYERS". Callers that store and
   * read inputs must both go through the constants to agree.
   */
  public static final String INPUT_CONTEXT = "INPUT_CONTEXT";
  /** Clave para el atributo CommandParams.inputs de tipo Feature que se añade una vez ejecutado el comando */
  public static final String INPUT_FEATURE = "INPUT_FEATURE";
  /** Clave para el atributo CommandParams.inputs de tipo Map(<FilterType, Filter>) */
  public static final String INPUT_FILTER = "INPUT_FILTER";
  /**
   * Clave para el atributo CommandParams.inputs de tipo GraphicContext (Atributos para la
   * representación gráfica)
   */
  public static final String INPUT_GRAPHIC_CONTEXT = "INPUT_GRAPHIC_CONTEXT";
  /** Clave para el atributo CommandParams.inputs de tipo Layer */
  public static final String INPUT_LAYER = "UNIQUE_LAYER";
  /**
   * Clave para el atributo CommandParams.inputs de tipo Feature que se añade bien antes de ser
   * ejecutado el comando o bien mientras se ejecuta.
   */
  public static final String INPUT_LIST_FEATURES = "INPUT_LIST_FEATURE";
  /** Clave para el atributo CommandParams.inputs de tipo List(Map<FilterType, Filter>) */
  public static final String INPUT_LIST_FILTERS = "INPUT_LIST_FILTERS";
  /** Clave para el atributo CommandParams.inputs de tipo List(Layer) */
  public static final String INPUT_LIST_LAYERS = "LIST_LAYERS";
  /** Clave para el atributo CommandParams.inputs de tipo Paramètros de navegación */
  public static final String INPUT_NEW_NAV_PARAM = "NEW_NAV_PARAM";
  /** Clave para el atributo CommandParams.inputs de tipo Parámetros de navegación previos */
  public static final String INPUT_OLD_NAV_PARAM = "OLD_NAV_PARAM";
  /** Operador de búsqueda en la consulta de capas */
  public static final String OPERATOR = "OPERATOR";
  /**
   * Operación sobre comando que sirve para indicar que se desea crear una feature. La operación
   * puede asociarse a un {@link EditorCommand} que se ejecuta posteriormente y se desea que se cree
   * una feature.
   */
  public static final int OP_CREATE_FEATURE = 1;
  /** Clave para atributo {@link CommandParams.outParams} de tipo FeatureReferenceList */
  public static final String OUTPUT_FEATURES = "OUT_FEATURES";
  /** Clave para atributo {@link CommandParams.outParams} de tipo FeatureReferenceList */
  public static final String OUTPUT_LAYERS = "OUT_LAYERS";


  /** Factoría de dao que debe inyectar el cliente. */
  protected DAOFactory daoFactory;
  /** Contexto de las operaciones del comando */
  protected CommandContext cmdContext;
  /** Indica si éste comando es reutilizable. */
  protected boolean reusable = false;
  /** Indica si el comando puede deshacerse. */
  protected boolean undoable = true;
  

  @Override
  public EditorCommand clone(){
    try {
      return (EditorCommand) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
}

  /**
   * Ejecuta el comando
   * 
   * @param operation
   * @param params
   * @throws CommandException
   */
  public abstract void doCommand(int operation, CommandParams params) throws CommandException;

  /**
   * @return the cmdContext
   */
  public CommandContext getCmdContext() {
    return cmdContext;
  }

  /**
   * @return the daoFactory
   */
  public DAOFactory getDaoFactory() {
    return daoFactory;
  }

  /**
   * @return
   */
  public Operation[] getOperations() {
    // By default no operations are declared and null is returned rather than an empty array, so
    // callers must check for null.
    return null;
  }

  /**
   * Empty hook that subclasses override when they need setup.
   */
  public void init() {};

  /**
   * Indica si un comando es reutilizable.
   * 
   * @return
   */
  public boolean isReusable() {
    // Defaults to false. CommandFactoryImpl.configureCommand sets it to true only for the class
    // declared as "AggrCmd".
    return reusable;
  }

  /**
   * Indica si un comando es deshacible.
   * 
   * @return
   */
  public boolean isUndoable() {
    // Defaults to true, and CommandFactoryImpl.configureCommand also forces true for every command
    // it configures.
    return undoable;
  }

  /**
   * @param cmdContext the cmdContext to set
   */
  public void setCmdContext(CommandContext cmdContext) {
    this.cmdContext = cmdContext;
  }

  /**
   * @param daoFactory the daoFactory to set
   */
  public void setDaoFactory(DAOFactory daoFactory) {
    this.daoFactory = daoFactory;
  }

  public void setReusable(boolean reusable) {
    this.reusable = reusable;
  }

  /**
   * @param undoable the undoable to set
   */
  public void setUndoable(boolean undoable) {
    this.undoable = undoable;
  }

  @Override
  public String toString() {
    // Identifies the command by its fully qualified class name, e.g.
    // "es.vellanor.ita.crtcyl.client.cmd.impl.MoveCmd". AggregatedCommandImpl overrides this to list
    // its entries.
    return getClass().getName();
  }


  /**
   * @param operation
   * @param params
   */
  public abstract void undoCommand(int operation, CommandParams params) throws CommandException;

}
