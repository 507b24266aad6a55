package es.vellanor.ita.frmdrd.client.ui.form;

import java.util.List;

/**
 * Pestaña del formulario (&lt;tab&gt;): su nombre es el título de la página y &lt;fields&gt; sus campos
 * en el orden en que se pintan.
 */
public class Tab extends FormEntity {

    private List<Field> fields;

    public List<Field> getFields() {
        return fields;
    }
}
