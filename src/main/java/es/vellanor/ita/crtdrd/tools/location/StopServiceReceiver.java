/*
 * Stops the service whose class arrives in the intent's serviceClass extra whenever this broadcast
 * is received.
 */
package es.vellanor.ita.crtdrd.tools.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StopServiceReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        Class serviceClass = (Class) intent.getSerializableExtra("serviceClass");
        ctx.stopService(new Intent(ctx, serviceClass));
    }
}
