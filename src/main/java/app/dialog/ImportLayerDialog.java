/*
 * Lists importable project files in a dialog, after dropping files that have no project name or
 * that carry the default project name. The list passed in is filtered in place and then given to
 * ImportFileAdapter, which also receives this dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.widget.ListView;

import common.ImportFileAdapter;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ImportLayerDialog extends Dialog{

	public final app.listeners.MapActivity context;
	public final ListView listView;
	public final List<File> files;
	
	public static final Log LOG = LogFactory.getLog(ImportLayerDialog.class);

	/**
	 * Muestra un diálogo con la lista de proyectos
	 * 
	 * @param context
	 * @param files Lista de ficheros (proyectos)
	 */
	public ImportLayerDialog(app.listeners.MapActivity context, ArrayList<File> files) {
		super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
		setContentView(R.layout.aslist_project_dialog);
		setCanceledOnTouchOutside(false);
		this.files = files;
		setTitle(context.getString(R.string.importlayerfrom));
		this.context = context;
		// Container of list
		listView = (ListView) findViewById(R.id.list);
		
		// Rejects are collected first and removed together, so the index loop never sees the list
		// shrink. A file that fails both tests is added twice, which removeAll tolerates.
		List<File> dfiles = new ArrayList<File>();
		for(int i=0; i<files.size(); i++){
			String t = FileUtils2.getProjectName(this.context,this.files.get(i));
	    	if(t == null){
	    		dfiles.add(this.files.get(i));
	    	}
	    	
	    	if(app.listeners.AppConstants.defaultProjectName.equalsIgnoreCase(this.files.get(i).getName())){
	    		dfiles.add(this.files.get(i));
	    	}
		}
		// This changes the caller's own list, since files is the same object the caller passed in.
		this.files.removeAll(dfiles);
		
	    ImportFileAdapter importFileAdapter = new ImportFileAdapter(this, context, files);
		listView.setAdapter(importFileAdapter);
	}
	
}
