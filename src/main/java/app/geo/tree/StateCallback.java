package app.geo.tree;

import callback.StateListener;

public final class StateCallback implements StateListener {
   public final ToolbarActivity owner;

   public StateCallback(ToolbarActivity owner) {
      this.owner = owner;
   }

   @Override
   public final void saveAppCompatState() {
      ToolbarActivity activity = this.owner;
      RasterLayerHelper viewGroup = activity.getRasterLayerHelper();
      viewGroup.prepare();
      // The restored "androidx:appcompat" state is consumed between prepare and complete, and this
      // order must be kept.
      activity.stateController.registry.consumeRestoredState("androidx:appcompat");
      viewGroup.complete();
   }
}
