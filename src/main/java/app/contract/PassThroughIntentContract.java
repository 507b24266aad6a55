/*
 * Contract that launches the caller's Intent unchanged and wraps the result code and returned
 * Intent, even a null one, in an ActivityResult. Any input other than an Intent fails the cast.
 */
package app.contract;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;

public final class PassThroughIntentContract extends ActivityResultContract {

    @Override
    public Intent createIntent(ComponentActivity context, Object input) {
        Intent intent = (Intent)input;
        com.vividsolutions.jts.util.MixedHelpers.checkNotNullParameter(context, "context");
        com.vividsolutions.jts.util.MixedHelpers.checkNotNullParameter(intent, "input");
        return intent;
    }

    @Override
    public Object parseResult(Intent result, int resultCode) {
        return new ActivityResult(resultCode, result);
    }
}
