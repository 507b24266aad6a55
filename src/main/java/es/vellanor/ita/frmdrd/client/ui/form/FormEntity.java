package es.vellanor.ita.frmdrd.client.ui.form;

/**
 * Elemento con nombre de un formulario (formulario, pestaña o campo). El nombre se lee del
 * elemento &lt;name&gt; del XML.
 */
public abstract class FormEntity {

    private String name;

    public String getName() {
        return name;
    }
}
