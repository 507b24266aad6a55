package es.vellanor.ita.frmdrd.client.ui.form;

/**
 * Tipo de un campo del formulario; en el XML se escribe el nombre de la constante
 * (&lt;type&gt;TEXT&lt;/type&gt;).
 */
public enum FieldType {
    TEXT, COMBO, DROPDOWN, DATE, BOOLEAN, SEPARATOR, INFO, SIGN
}
