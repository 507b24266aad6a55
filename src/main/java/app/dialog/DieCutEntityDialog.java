/*
 * Dialog that picks a target layer for the given features. The title names the first feature's
 * table. The spinner lists the fragment's vectorial layers whose type is 30, and selectedLayer
 * starts at the first of them. Accept and cancel go to DieCutClickListener with modes 0 and 1.
 * With no candidates, the accept button, spinner and reference text are hidden and an info text is
 * shown instead.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SpinnerItemSelectedListener;
import app.feedback.FeedbackView;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DieCutEntityDialog extends Dialog {

	public static final Log LOG = LogFactory
			.getLog(DieCutEntityDialog.class);

	public final FeedbackView feedbackView;

	/**
	 * Stays null when the constructor returns early for a null or empty list.
	 */
	public List<Feature> features;

	public final ArrayList<Layer> layerCandidates = new ArrayList();

	/**
	 * Set to the first candidate when any exist, otherwise left null.
	 */
	public Layer selectedLayer;

	public TextView referenceText;
	public Spinner layerSpinner;
	public TextView infoText;
	public Button acceptButton;
	public final Context context;

	public ArrayAdapter layerAdapter;

	public final ActionMode actionMode;

	public DieCutEntityDialog(Context context, FeedbackView feedbackView,
							  CrtdrdMapFragment fragment,
							  ActionMode actionMode,
							  List<Feature> featureList) {
		super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
		this.setContentView(R.layout.diecutentity_dialog);
		this.context = context;
		this.feedbackView = feedbackView;
		this.actionMode = actionMode;
		// Returning here leaves the title, spinner and buttons unwired and features null.
		if (featureList == null || featureList.size() <= 0)
			return;

		this.features = featureList;

		String title = context.getString(R.string.diecut);
		// Only the first feature's table is used, for both the title and the info text.
		Feature fall = this.features.get(0);
		Table layer = fall.getLayer();
		if (layer.getName() != null) {
			StringBuilder sb2 = FragmentHelpers.newBuilderPair(title, " ");
			sb2.append(layer.getName());
			title = sb2.toString();
		}
		this.setTitle(title);

		this.referenceText = (TextView) this
				.findViewById(R.id.dialog_diecutentity_reference);

		this.layerSpinner = (Spinner)
		this.findViewById(R.id.dialog_diecutentity_spinner);
		this.layerSpinner.setOnItemSelectedListener(
				new SpinnerItemSelectedListener(this, 7));

		this.infoText = (TextView)
		this.findViewById(R.id.dialog_diecutentity_text);
		this.infoText.setText(context.getResources().getString(
				R.string.diecut_nolayer)
				+ " " + layer.getName());

		Button dcE = (Button) this.findViewById(R.id.dialog_diecutentity_cancel);
		dcE.setOnClickListener(new DieCutClickListener(this,1));

		// This field holds the accept button (mode 0), so hiding acceptButton below hides the
		// accept view.
		this.acceptButton = (Button) this
				.findViewById(R.id.dialog_diecutentity_accept);
		this.acceptButton.setOnClickListener(new DieCutClickListener(this,0));




		List<Layer> listaCapas = fragment
				.getLayers();

		if (listaCapas != null) {
			for (Layer l : listaCapas) {
				if (l instanceof VectorialLayer) {
					VectorialLayer vl = (VectorialLayer) l;
					// Only vectorial layers whose type equals 30 become candidates; other layers
					// are skipped.
					if (vl.getVectorialType() == 30) {
						layerCandidates.add(l);
					}
				}
			}
		}

		this.layerAdapter = new ArrayAdapter(
				this.context, R.layout.spinner_item, layerCandidates);
		this.layerSpinner.setAdapter(this.layerAdapter);
		// The accept path reads selectedLayer, so it is set to the first candidate up front.
		if (!layerAdapter.isEmpty()) {
			this.selectedLayer = (Layer) layerAdapter.getItem(0);
		} else {
			this.acceptButton.setVisibility(View.GONE);
		}

		// The same empty condition as above, checked on the list instead of the adapter.
		if (layerCandidates.size() == 0) {
			this.referenceText.setVisibility(View.GONE);
			this.layerSpinner.setVisibility(View.GONE);
			this.infoText.setVisibility(View.VISIBLE);
		}
	}
}
