/*
 * Builds a themed dialog that asks for a new project's name. It exposes the name field and passes
 * the accept button to ViewClickListener with mode 8, along with the dialog and the MapActivity.
 */
package app.dialog;

import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.ViewClickListener;
import app.listeners.MapActivity;
import es.vellanor.ita.crtdrd.R;

public final class AddProjectDialog extends Dialog {

	public final EditText nameEdit;
	public final MapActivity context;

	public AddProjectDialog(MapActivity context) {
		super(new ContextThemeWrapper(context,
				android.R.style.Theme_Holo_Dialog));
		this.context = context;
		String title = context.getString(R.string.newProject);
		setTitle(title);

		this.setContentView(R.layout.addproject_dialog);
		this.nameEdit = this.findViewById(R.id.addproject_name);

		Button accept = this.findViewById(R.id.addproject_accept);

		accept.setOnClickListener(new ViewClickListener(8, AddProjectDialog.this,context));

	}

}
