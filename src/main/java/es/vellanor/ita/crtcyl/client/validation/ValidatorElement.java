package es.vellanor.ita.crtcyl.client.validation;

/**
 * el elemento que genera el conjunto de validaciones.
 */
public class ValidatorElement {

    /**
     * The fields are package-private, so classes in this package can read and change them without
     * the accessors.
     */
    IValidatorFactory.ValidationCategoryAction category;
    String claseValidator;
    IValidatorFactory.ValidationTypeEvent typeEvent;
    /**
     * Not range-checked here. IValidator defines 1 as MIN_PRIORITY, 10 as MAX_PRIORITY and 5 as
     * normal.
     */
    int priority;

    /**
     * Instancia una nueva elemento validador.
     *
     * @param category the category
     */
    public ValidatorElement(String claseValidator,
            IValidatorFactory.ValidationCategoryAction category, int priority) {
        // typeEvent stays null with this constructor.
        super();
        this.claseValidator = claseValidator;
        this.category = category;
        this.priority = priority;
    }


    /**
     * Same as the three-argument form, but also sets the triggering event.
     */
    public ValidatorElement(String claseValidator,
            IValidatorFactory.ValidationCategoryAction category, int priority, IValidatorFactory.ValidationTypeEvent typeEvent) {
        super();
        this.claseValidator = claseValidator;
        this.category = category;
        this.priority = priority;
        this.typeEvent = typeEvent;
    }

    /**
     * Obtiene category.
     *
     * @return Value of category.
     */
    public IValidatorFactory.ValidationCategoryAction getCategory() {
        return category;
    }

    /**
     * Obtiene claseValidator.
     *
     * @return Value of claseValidator.
     */
    public String getClaseValidator() {
        return claseValidator;
    }

    /**
     * Obtiene priority.
     *
     * @return Value of priority.
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Obtiene typeEvent.
     *
     * @return Value of typeEvent.
     */
    public IValidatorFactory.ValidationTypeEvent getTypeEvent() {
        return typeEvent;
    }

    /**
     * Especifica category.
     *
     * @param category nuevo category
     */
    public void setCategory(IValidatorFactory.ValidationCategoryAction category) {
        this.category = category;
    }

    /**
     * Especifica claseValidator.
     *
     * @param claseValidator nuevo clase validator
     */
    public void setClaseValidator(String claseValidator) {
        this.claseValidator = claseValidator;
    }

    /**
     * Especifica priority.
     *
     * @param priority nuevo priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Especifica typeEvent.
     *
     * @param typeEvent nuevo type event
     */
    public void setTypeEvent(IValidatorFactory.ValidationTypeEvent typeEvent) {
        this.typeEvent = typeEvent;
    }
}
