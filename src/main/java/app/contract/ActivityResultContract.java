/*
 * Base contract: subclasses build the launch Intent and parse the returned Intent and code.
 * getSynchronousResult, unless overridden, passes context to checkNotNullParameter and returns
 * null.
 */
package app.contract;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult;

public abstract class ActivityResultContract {

   public abstract Object parseResult(Intent result, int resultCode);
   public abstract Intent createIntent(ComponentActivity context, Object input);
   public SynchronousResult getSynchronousResult(ComponentActivity context, Object input) {
       com.vividsolutions.jts.util.MixedHelpers.checkNotNullParameter(context, "context");
       return null;
   }

}
