package es.vellanor.ita.crtcyl.client.validation;

import java.util.ArrayList;

/**
 * A factory to create and manage validators.
 */
public interface IValidatorFactory {

    /**
     * The event that triggers a validation. ValidatorElement.typeEvent stays null when its
     * three-argument constructor is used.
     */
    public static enum ValidationTypeEvent {
        VALIDATION_CLICK,
        VALIDATION_FINISH_ACTION_APP1,
        VALIDATION_FINISH_ACTION_APP2,
        VALIDATION_FINISH_ACTION_GENERIC;

    }

    /**
     * Formas de invocacion de las validaciones.
     */
    public static enum ValidationCategoryAction {
        /**
         * Serves both as a validator's category and as the filter passed to getValidator.
         */
        VALIDATION_EVENT_ACTION,
        VALIDATION_PREFINISH_ACTION,
        VALIDATION_POSTFINISH_ACTION,
        SINGLE_VALIDATION;

    }

    /**
     * Agrega declaraciones de acciones de la tablas que tienen otras acciones añadidas.
     */
    void addDeclarations(String claveTabla, ValidatorElement validatorElement);

    /**
     * Agrega declaraciones de acciones de la tablas que tienen otras acciones añadidas.
     */
    void addDeclarations(String claveTabla, ArrayList<ValidatorElement> listaValidatorElement);

    /**
     * Devuelve los validadores de la categoría buscada.
     *
     * @param category the id
     * @param categoriaBusqueda the category action
     * @return the validators
     */
    ArrayList<IValidator> getValidator(String category, ValidationCategoryAction categoriaBusqueda);


}
