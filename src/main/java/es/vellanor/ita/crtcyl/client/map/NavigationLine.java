/*
 * Holds one line between two LatLng points and an optional Label. Each call to setSource or
 * setTarget assigns a fresh random UUID, so the id changes whenever an endpoint changes and stays
 * null until one is set.
 */
package es.vellanor.ita.crtcyl.client.map;

import com.google.android.gms.maps.model.LatLng;

import es.vellanor.ita.crtcyl.core.model.Label;

import java.util.UUID;

public class NavigationLine {

  public UUID getId() {
    return this.id;
  };

  public Label getLabel() {
    return this.label;
  };

  public LatLng getSource() {
    return this.source;
  };

  public LatLng getTarget() {
    return this.target;
  };

  public void setLabel(Label label) {
    this.label = label;
  };

  public void setSource(LatLng source) {
    this.id = java.util.UUID.randomUUID();
    this.source = source;
  };

  public void setTarget(LatLng target) {
    this.id = java.util.UUID.randomUUID();
    this.target = target;
  };

  private UUID id;
  private Label label;
  private LatLng source;
  private LatLng target;
}
