package es.vellanor.ita.crtcyl.client.validation;

import java.util.Map;

/**
 * Interfaz para realizar las validaciones de la plataforma.
 */
public interface IValidator {


    /**
     * Validation param.
     */

    public enum ValidationParam {
        /**
         * Keys of the params map given to validate.
         */
        INPUT_FEATURE,
        INPUT_LIST_FEATURES,
        INPUT_SELECTION_MANAGER,
        INPUT_LINEA_CORTE,
        INPUT_FILE,
        INPUT_LAYER_INFO
    }

    /** The Constant MIN_PRIORITY. */
    public static final int MIN_PRIORITY = 1;

    /** The Constant MAX_PRIORITY. */
    public static final int MAX_PRIORITY = 10;

    /** The Constant NORM_PRIORITY. */
    public static final int NORM_PRIORITY = 5;
    
    /**
     * Gets the category.
     *
     * @return the category
     */
    public IValidatorFactory.ValidationCategoryAction getCategory();
    /**
     * Gets the validation id.
     *
     * @return the validation id
     */
    public String getValidationId();

    /**
     * Validate.
     *
     * @param params the params
     * @return true, if successful
     */
    public boolean validate(Map<ValidationParam, Object> params);

    /**
     * Holds the error and information messages that validation produces.
     */
    public ValidationReport getReport();

}
