package es.vellanor.ita.crtcyl.client.cmd;

import es.vellanor.ita.crtcyl.core.model.Feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parametros de un comando. Contiene las siguientes operaciones.
 *
 * 1.- parametros de cada operación de entrada.
 *
 * 2.- parametros de cada operación de validadación de la entida.
 *
 * 3.- Tiempos máximo de validación.
 *
 * 4.- parametros entrega de datos, forma de entregar del comando.
 *
 * 5.- Observador del comando.
 *
 * 6.- El modo de renderiza del mapa: Completo, sólo un determinado objeto.
 *
 *
 */
public class CommandParams {

  /**
   * The render type values are 1 to 6, but they are not declared in numeric order: NONE 1, PARTIAL
   * 2, LAYER 3, RELOAD_LAYER 4, TOTAL 5, RELOAD_TOTAL 6.
   */
  public static final int RENDER_TYPE_LAYER = 3;

  public static final int RENDER_TYPE_NONE = 1;

  public static final int RENDER_TYPE_PARTIAL = 2;

  public static final int RENDER_TYPE_RELOAD_LAYER = 4;

  public static final int RENDER_TYPE_RELOAD_TOTAL = 6;

  public static final int RENDER_TYPE_TOTAL = 5;

  protected List objects2Renderize;

  /**
   * Defaults to 0, which matches no RENDER_TYPE constant until setRenderType is called.
   */
  protected int renderType;

  /**
   * Validador de comandos si ambos null no hay validación, si ambos no null serán validados, todos
   * según sea implementado el validador.
   */
  CommandValidator validator = null;

  /**
   * Monitorizador del comando.
   */
  CommandMonitor monitor = null;

  /**
   * Identifica si las operaciones por defecto no se han cargado.
   */
  boolean inputsCreated;

  /**
   * Parámetros de entrada.
   */
  Map inputs;

  /**
   * Operación que se realiza, Si hay más de una en el comando.
   */
  private int operation;

  /**
   * Entidades a actualizar
   */
  List<Feature> updatedFeatures;

  /**
   * Progreso del comando.
   */
  protected int progress;

  /**
   * Constructor general, de una a más operaciones.
   */
  public CommandParams() {
    updatedFeatures = new ArrayList<Feature>();
  }

  /**
   * @param ops campos editables de la entidad.
   * @param op Una de las operaciones descritas para la entidad de dato, por defecto operaciones con
   *        sólo una operación.
   */
  public CommandParams(Map ops, int op) {
    // The map comes from the caller, so it is not marked as created here, and destroy will not
    // clear its contents.
    inputsCreated = false;
    // Both constructors create the list.
    updatedFeatures = new ArrayList<Feature>();
    progress = 0;
    inputs = ops;
    operation = op;
  }

  /**
   * Añade entrada al comando
   *
   * @param key identificador
   * @param value operación a añadir.
   */
  public void addInput(String key, Object value) {
    // A map is created only when none was supplied. The flag records that this object owns it.
    if (inputs == null) {
      inputs = new HashMap();
      inputsCreated = true;
    }
    inputs.put(key, value);
  }

  /**
   * Añade una feature a la lista de actualizados.
   *
   * @param updateFeature Feature actualizada en el comando.
   */
  public void addUpdatedFeature(Feature updateFeature) {
    updatedFeatures.add(updateFeature);
  }

  /**
   * Elimina todas las Features actualizadas.
   */
  public void deleteUpdatedFeatures() {
    updatedFeatures.clear();
  }

  /**
   * Libera recursos
   */
  public void destroy() {
    // Clears entries only in a map created by addInput. A caller's map is just detached, leaving
    // its contents intact.
    if (inputsCreated) {
      inputs.clear();
    }
    // updatedFeatures, operation, progress and renderType are left unchanged by destroy.
    inputs = null;
    objects2Renderize = null;
    monitor = null;
    validator = null;
  }

  /**
   * Obtiene los parametros de los Inputs de la entrada.
   *
   * @return Inputs de la entrada.
   */
  public Map getInputs() {
    return inputs;
  }

  /**
   * Obtiene el monitor definido, null si no fue definido ninguno.
   *
   * @return el monitorizador del comando
   */
  public CommandMonitor getMonitor() {
    return monitor;
  }

  /**
   * Obtiene la información a renderizar.
   *
   * @return Objetos a renderizar genéricamente.
   */
  public List getObjects2Renderize() {
    return objects2Renderize;
  }

  /**
   * Operación que realiza sobre la entrada, la entrada pordría tener varias operaciones, en ese
   * caso el operador será el adecuado para el tipo de operación realizada.
   *
   * @return Operación realizada.
   */
  public int getOperation() {
    return operation;
  }

  /**
   * Propoción de progreso.del total del proceso en %.
   *
   * @return Porcentaje de progreso, si no hay información devuelve 0
   */
  public int getProgress() {
    // setProgress stores any value, so nothing here keeps it within 0 to 100.
    return progress;
  }

  /**
   * comportamiento del renderizado del mapa.
   *
   * @return Establece el tipo de renderización del mapa.
   */
  public int getRenderType() {
    return renderType;
  }

  /**
   * Obtiene las Features que se actualizan en esta operación.
   *
   * @return Feature actualizadas en el comando.
   */
  public List<Feature> getUpdatedFeatatures() {
    // Returns the live list, so caller changes affect these parameters.
    return updatedFeatures;
  }

  /**
   * Devuelve el validador si no instanciado, devolvería null por defecto.
   *
   * @return Validador definido
   */
  public CommandValidator getValidator() {
    return validator;
  }

  /**
   * Establece los inputs proporcionados al comando.
   *
   * @param inputs the inputs to set
   */
  @SuppressWarnings("rawtypes")
  public void setInputs(Map inputs) {
    // The map comes from the caller, so destroy will not clear its contents.
    inputsCreated = false;
    this.inputs = inputs;
  }

  /**
   * Establece el monitor sobre el comando
   *
   * @param monitor Monitor
   */
  public void setMonitor(CommandMonitor monitor) {
    this.monitor = monitor;
  }


  /**
   * Establece la información a renderizar.
   *
   * @param obj la información a establecer.
   */
  public void setObjects2Renderize(List obj) {
    objects2Renderize = obj;
  }

  /**
   * Establece la operación que se realiza.
   *
   * @param operation the operation to set
   */
  public void setOperation(int operation) {
    this.operation = operation;
  }

  /**
   * @param progress the progress to set
   */
  public void setProgress(int progress) {
    this.progress = progress;
  }

  /**
   * Establece el tipo de renderizado,
   *
   * @param renderType the renderType to set
   */
  public void setRenderType(int renderType) {
    this.renderType = renderType;
  }

  /**
   * Establece el validador.
   *
   * @param validator the validator to set
   */
  public void setValidator(CommandValidator validator) {
    this.validator = validator;
  }

}
