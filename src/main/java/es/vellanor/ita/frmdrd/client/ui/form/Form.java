package es.vellanor.ita.frmdrd.client.ui.form;

import java.util.List;

/**
 * Formulario leído de values/&lt;tableId&gt;_RenraNex.xml (elemento raíz &lt;form&gt;): su nombre es el
 * título de la pantalla y cada pestaña de &lt;tabs&gt; es una página.
 *
 * <pre>
 * &lt;form&gt;
 *   &lt;name&gt;Parcela&lt;/name&gt;
 *   &lt;tabs&gt;
 *     &lt;tab&gt;&lt;name&gt;Datos&lt;/name&gt;&lt;fields&gt;&lt;field&gt;...&lt;/field&gt;&lt;/fields&gt;&lt;/tab&gt;
 *   &lt;/tabs&gt;
 * &lt;/form&gt;
 * </pre>
 */
public class Form extends FormEntity {

    private List<Tab> tabs;

    public List<Tab> getTabs() {
        return tabs;
    }
}
