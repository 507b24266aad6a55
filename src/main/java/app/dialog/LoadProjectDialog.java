/*
 * Lists saved project files for loading. Files for which FileUtils2.getProjectName returns null
 * are dropped, and the rest are shown in a ListView through ProjectAdapter.
 */
package app.dialog;

import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.widget.ListView;

import app.geo.tree.ProjectAdapter;
import app.listeners.MapActivity;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LoadProjectDialog extends Dialog {

	public static final Log LOG = LogFactory.getLog(LoadProjectDialog.class);
	public final List<File> projects;
	public final MapActivity context;
	public final ListView listView;

	public LoadProjectDialog(MapActivity context, ArrayList<File> filelist) {
		super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
		setContentView(R.layout.aslist_project_dialog);
		setCanceledOnTouchOutside(false);


		// projects is the same list object as filelist, not a copy, so the removeAll below also
		// shrinks filelist, which is what the adapter receives.
		projects = filelist;

		String title = context.getString(R.string.load_project);
		setTitle(title);
		this.context = context;
		this.listView = this.findViewById(R.id.list);




		// Removals are collected first and applied after the loop, because removing while indexing
		// by i would skip entries.
		ArrayList<File> filesToDelete = new	ArrayList();

		for(int i = 0; i < filelist.size();i++){

			String projectName = FileUtils2.getProjectName(this.context, (File)filelist.get(i));
			if(projectName == null)
				filesToDelete.add(filelist.get(i));
		}

		projects.removeAll(filesToDelete);

		ProjectAdapter adapter = new ProjectAdapter(this, context, filelist);
		this.listView.setAdapter(adapter);
	}

}
