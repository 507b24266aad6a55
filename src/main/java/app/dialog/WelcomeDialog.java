/*
 * Builds the welcome dialog with a coloured title and four buttons: create a new vector layer, add
 * a layer from a repository, get help, and cancel. Each button is wired to a listener with its own
 * action code.
 */
package app.dialog;

import android.app.Dialog;
import android.text.Html;
import android.view.View;

import app.imports.DialogActionListener;
import app.geo.tree.ClickListener;
import app.listeners.MapActivity;
import android.view.ContextThemeWrapper;

import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class WelcomeDialog extends Dialog {

    private static final Log LOG = LogFactory.getLog(WelcomeDialog.class);

    public WelcomeDialog(MapActivity context, CrtdrdMapFragment mapFragment) {

        super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));

        String title = "<font color='#faf2e7'>" + context.getString(R.string.welcome2cartodroid) + "</font>";

        setTitle(Html.fromHtml(title));
        // The title divider is looked up by name in the platform's resources. When no such view is
        // found, the null check skips the recolouring.
        int boarderID = context.getResources().getIdentifier("titleDivider", "id", "android");
        View divider = findViewById(boarderID);
        if (divider != null) {
            int borderColor = context.getResources().getColor(R.color.ITA_LIGHTBROWN);
            divider.setBackgroundColor(borderColor);
        }

        // Content is set after the title work, and the button lookups that follow depend on this
        // layout.
        setContentView(R.layout.welcome_dialog);

        findViewById(R.id.welcomeDialogCreateNewVectorialLayer).setOnClickListener(new LayerDialogClickListener2(this, context, 0));
        findViewById(R.id.welcomeDialogAddLayerFromRepository).setOnClickListener(new DialogActionListener(this, context, mapFragment, 8));
        findViewById(R.id.welcomeDialogNeedHelp).setOnClickListener(new LayerDialogClickListener2(this, context, 1));
        findViewById(R.id.welcomeDialogCancel).setOnClickListener(new ClickListener(this, 10));
    }
}
