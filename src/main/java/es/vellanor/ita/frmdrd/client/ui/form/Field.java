package es.vellanor.ita.frmdrd.client.ui.form;

import android.text.InputType;

import es.vellanor.ita.crtdrd.service.values.KeyValuePair;

import java.util.List;

/**
 * Campo del formulario (&lt;field&gt;). persistedField es la columna de la tabla que guarda su valor.
 * Las opciones de un combo salen, por este orden, de &lt;choices&gt; (elementos &lt;item&gt; con key y
 * value), de &lt;choicesByQuery&gt; o de &lt;choicesByFile&gt; (fichero de propiedades bajo values/).
 * <p>
 * XStream no ejecuta constructores, así que los valores que faltan en el XML se resuelven en los
 * getters: un campo es editable salvo &lt;editable&gt;false&lt;/editable&gt;, no es obligatorio ni se
 * puede borrar salvo que se indique, y el texto se teclea como texto normal si no hay
 * &lt;inputType&gt; (constantes de android.text.InputType).
 */
public class Field extends FormEntity {

    private FieldType type;
    private String persistedField;
    private String defaultValue;
    private String hint;
    private String extendedHint;
    private String regexp;
    private Integer inputType;
    private Boolean editable;
    private Boolean required;
    private Boolean deletable;
    private List<KeyValuePair> choices;
    private String choicesFile;
    private ChoicesQuery choicesQuery;

    public FieldType getType() {
        return type;
    }

    public String getPersistedField() {
        return persistedField;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getHint() {
        return hint;
    }

    public String getExtendedHint() {
        return extendedHint;
    }

    public String getRegexp() {
        return regexp;
    }

    public int getInputType() {
        return inputType != null ? inputType : InputType.TYPE_CLASS_TEXT;
    }

    public boolean isEditable() {
        return editable == null || editable;
    }

    public boolean isRequired() {
        return required != null && required;
    }

    public boolean isDeletable() {
        return deletable != null && deletable;
    }

    public List<KeyValuePair> getChoices() {
        return choices;
    }

    public String getChoicesFile() {
        return choicesFile;
    }

    public ChoicesQuery getChoicesQuery() {
        return choicesQuery;
    }
}
