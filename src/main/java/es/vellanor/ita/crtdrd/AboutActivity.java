/*
 * Builds the About screen. It reads the installed package's version name and code and shows them,
 * with the app name, in the toolbar title and in a version label. Each clickable control gets its
 * own ActivityClickListener, bound to this activity with a distinct integer index. A
 * developer-mode panel is hidden unless the default "developer_mode" preference is true. A
 * cancel-only dialog builder is prepared and kept in a public field but is not shown here.
 */
package es.vellanor.ita.crtdrd;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.geo.tree.ToolbarActivity;

import app.listeners.ActivityClickListener;
import app.listeners.AppConstants;
import app.listeners.CancelListener;

public class AboutActivity extends ToolbarActivity {

    /**
     * Passed as the flags argument of getPackageInfo, so no optional package data is requested.
     */
    public static final int ZERO_VALUE = 0;
    public AlertDialog.Builder aboutDialogBuilder;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        String version = getString(R.string.version);
        // Example: if the version resource is "Version", versionName is "2.1" and versionCode is
        // 7, the label becomes "Version v2.1_7". Any exception from the lookup gives "Version
        // vXXX" instead.
        try {
      	  PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                this.getPackageName(), ZERO_VALUE);
	          version += " v" + info.versionName + "_" + info.versionCode + "";
        } catch(Exception e) {
      	  version += " vXXX";
        }
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_navigate_before_white_24dp));
		String title = getString(R.string.app_name);
		toolbar.setTitle(title + " " + version);
        // Index 0 is the navigation arrow. The other controls below use indexes 1 to 6, one per
        // control.
        toolbar.setNavigationOnClickListener(new ActivityClickListener(this,0));
		// The builder is only configured here. Because cancelable is false, a dialog built from it
		// can be closed only through its negative button.
		aboutDialogBuilder = new AlertDialog.Builder(this);aboutDialogBuilder.setTitle("Acerca de");
        aboutDialogBuilder.setCancelable(false);
        aboutDialogBuilder.setNegativeButton("Cancelar", new CancelListener(this,0));

		// When the preference has never been stored, AppConstants.developerModeDefault decides
		// whether the panel stays visible.
		if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"developer_mode",
				AppConstants.developerModeDefault)) {
			CardView panel = findViewById(
					R.id.about_developer_mode_panel);
			panel.setVisibility(View.GONE);
		}

		Button updatesButton = findViewById(
				R.id.about_updates);
		updatesButton.setOnClickListener(new ActivityClickListener(this,1));

		Button showProjectXml = findViewById(
				R.id.about_show_project_file);
		showProjectXml.setOnClickListener(new ActivityClickListener(this,2));

		TextView versionTxt = findViewById(
				R.id.about_version);
		versionTxt.setText(version);
		versionTxt.setOnClickListener(new ActivityClickListener(this, 3));

		TextView googleTxt = findViewById(R.id.about_google);
		googleTxt.setText(Html.fromHtml(getString(R.string.acercadegoogle)));
		googleTxt.setOnClickListener(new ActivityClickListener(this, 4));

		TextView copyrightTxt = findViewById(R.id.about_copyright);
		copyrightTxt.setText(Html.fromHtml(getString(R.string.copyright)));

		TextView emailContactoTxt = findViewById(R.id.about_emailcontacto);
		emailContactoTxt.setOnClickListener(new ActivityClickListener(this, 5));

		TextView privacyPolicyTxt = findViewById(R.id.about_privacyPolicy);
		privacyPolicyTxt.setOnClickListener(new ActivityClickListener(this, 6));
	}
    
}
