/*
 * Contract for evaluating a map Feature: evaluate and evaluateLabel each return a string for it,
 * getLabel returns a Label, and a SelectionManager can be supplied.
 */
package es.vellanor.ita.crtcyl.client.map.style;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Label;

public interface SymbologyRuleVisitor {

	public String evaluate(Feature currLayer);

	public String evaluateLabel(Feature currFeature);

	public Label getLabel(Feature currFeature);

	void setSelManager(SelectionManager selManager);
}
