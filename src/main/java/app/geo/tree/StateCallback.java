package app.geo.tree;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatDelegate;

public final class StateCallback implements OnContextAvailableListener {
   public final ToolbarActivity owner;

   public StateCallback(ToolbarActivity owner) {
      this.owner = owner;
   }

   @Override
   public final void onContextAvailable(Context context) {
      ToolbarActivity activity = this.owner;
      AppCompatDelegate viewGroup = activity.getDelegate();
      viewGroup.installViewFactory();
      // The restored "androidx:appcompat" state is consumed after installViewFactory and handed to
      // the delegate's onCreate; this order must be kept.
      viewGroup.onCreate(activity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat"));
   }
}
