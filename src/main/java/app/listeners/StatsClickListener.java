/*
 * Button handler for StatsActivity: action 0 finishes the activity, action 1 shows the
 * CerealSession singleton's text in an alert, and any other action shows the connection pool
 * manager's text the same way.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.session.CerealSession;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtdrd.StatsActivity;

public final class StatsClickListener implements View.OnClickListener {

    public final int action;
    public final StatsActivity activity;

    public StatsClickListener(StatsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {

        switch (action) {
            case 0:
                {

                        // Salir
                        final int resultMapKey = StatsActivity.DEFAULT_FLAG;
                        activity.finish();

                }
                return;
            case 1:
                {
                      // View session info
                    final AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                    // The message is the session's toString; the alert sets no buttons, so it is
                    // closed by cancelling it.
                    builder1.setMessage(CerealSession.getInstance().toString());
                    final AlertDialog alert11 = builder1.create();
                    alert11.show();

                }
                return;
            default:
                {
                     // View pool info
                    final AlertDialog.Builder statsBuilder = new AlertDialog.Builder(activity);
                    // The text shown depends entirely on the pool manager's own toString.
                    statsBuilder.setMessage(ConnectionPoolManagerImpl.getInstance().toString());
                    final AlertDialog alert2 = statsBuilder.create();
                    alert2.show();
                }
                return;
        }
    }
}
