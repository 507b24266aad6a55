/*
 * Map activity that fixes the "cartodroid" folder and chooses which project's configuration files
 * the shared AppConstants and PointUtils settings point to. The project name is read from the
 * private "selectedProject" preferences. A real project name selects files suffixed with that
 * name. No name, an empty name, or the default project's display string selects the unsuffixed
 * base files and the name "base". A toast reports which project is loading.
 */
package es.vellanor.ita.crtdrd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.listeners.AppConstants;
import app.listeners.MapActivity;

import app.util.PointUtils;

public final class DefaultMapActivity extends MapActivity {
	@Override
	public final void initLayout() {
		// Both helpers get the same folder name so that their paths agree.
		AppConstants.setAppFolder("cartodroid");
        PointUtils.setBaseFolder("cartodroid");
    }

	@Override
	public final void initListeners() {
		SharedPreferences sharedPref = getSharedPreferences("selectedProject", Context.MODE_PRIVATE);
		String selectedProject = sharedPref.getString("name", null);
        String initialToastMessage;

        // The default-project check ignores case. Example: the name "Rios" selects
        // "crtdrdLayers.Rios.xml", "crtdrdTables.Rios.xml", "crtdrdSymbologies.Rios.xml" and
        // "wmsRepository.Rios.json".
        if (!(selectedProject == null || "".equalsIgnoreCase(selectedProject) || getString(R.string.defaultProject).equalsIgnoreCase(selectedProject)) ) {
		
			
			// projectName is assigned first because the file names below are built from it.
			AppConstants.projectName = selectedProject; 
			AppConstants.setLayersFile("crtdrdLayers." + AppConstants.projectName + ".xml");
			PointUtils.setTablesFile("crtdrdTables." + AppConstants.projectName + ".xml");
			AppConstants.setSymbologiesFile("crtdrdSymbologies." + AppConstants.projectName + ".xml");
			AppConstants.setWmsRepositoryFile("wmsRepository." + AppConstants.projectName + ".json");
			initialToastMessage = getString(R.string.loading) + " " + getString(R.string.project) + " " + AppConstants.projectName;
        } else {
			AppConstants.projectName = "base";
            AppConstants.setSymbologiesFile("crtdrdSymbologies.xml");
			AppConstants.setLayersFile("crtdrdLayers.xml");
			PointUtils.setTablesFile("crtdrdTables.xml");
			AppConstants.setWmsRepositoryFile("wmsRepository.json");
		
			initialToastMessage = getString(R.string.loading) + " " + getString(R.string.defaultProject);
		}
		
		Toast.makeText(this, initialToastMessage, Toast.LENGTH_LONG).show();
    }

	@Override
	public final void initMenus() {
		SharedPreferences sharedPref = getSharedPreferences("selectedProject", Context.MODE_PRIVATE);
		// Unlike initListeners, a missing name falls back to the default project's display string
		// rather than to "base". PointUtils then copies the resulting currentProject.
		AppConstants.setCurrentProject(sharedPref.getString("name", getString(R.string.defaultProject)));
        PointUtils.currentProjectName=AppConstants.currentProject;

    }

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // With readAgain false, the defaults from the map settings XML are only applied if they
        // have not been applied before, so values the user changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.general_settings_map_fragment, false);
    }

}
