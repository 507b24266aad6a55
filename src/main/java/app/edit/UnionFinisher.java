/*
 * Lets the user pick which of several selected features survives a merge, then merges them in the
 * background. doFinish keeps the not-found features in items and shows a dialog with a spinner of
 * those features, a panel for the chosen feature's fields and an accept button. Its listeners are
 * built with codes 9 and 11. runUnion sends items, with the inherited feature field as target, to
 * a MergeFeaturesTask through ModeTask with code 14. showLoading and hideLoading swap the form for
 * a loading view.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SpinnerItemSelectedListener;

import app.finisher.ImportStats;
import app.geo.tree.ClickListener;
import app.listeners.ModeTask;
import app.op.AsyncTask2;
import app.task2.FeatureSelection;
import app.task2.MergeFeaturesTask;

import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtdrd.R;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class UnionFinisher extends FeatureFinisherBase
{
	public static final Log log = LogFactory.getLog(UnionFinisher.class);

	public UnionFinisher(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode) {
		super(context, activity, feedbackView, actionMode);
	}

	/**
	 * These views are null until doFinish inflates the dialog; showLoading, hideLoading and
	 * showFeatureFields dereference them, so none of those may run earlier.
	 */
	public TextView survivorTitleTextView;
	public Spinner survivorSpinner;
	public LinearLayout featureInfo;
	public LinearLayout loadingView;
	public Button acceptButton;
	
	@Override
	public final void doFinish(ImportStats importStats) 
	{
		if(importStats != null && importStats.notFound != null && importStats.notFound.size() != 0)
		{
			this.items = importStats.notFound;

			try
			{
				final LayoutInflater inflater = LayoutInflater.from(themeWrapper);
				final View view = inflater.inflate(R.layout.tool_union_finisher, null); 
				final AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
				builder.setView(view);
				// The title appends the feature count, so three features give the union string
				// followed by "(3 ", the entities string and ")".
				builder.setTitle(context.getString(R.string.union) + " (" + this.items.size()+ " " + context.getString(R.string.entities) + ")");

				this.survivorTitleTextView = (TextView) view.findViewById(R.id.tool_union_survivor_title);
				this.survivorSpinner = (Spinner) view.findViewById(R.id.tool_union_survivor);
				
				// ArrayAdapter labels each entry with the Feature's toString, using a narrower
				// layout for the closed spinner than for the drop-down list.
				final ArrayAdapter<Feature> adapter = new ArrayAdapter<Feature>(this.context, R.layout.narrow_spinner_item, this.items);
				adapter.setDropDownViewResource(R.layout.spinner_item);
				this.survivorSpinner.setAdapter(adapter);
				this.survivorSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 9));
				this.featureInfo = (LinearLayout)view.findViewById(R.id.tool_union_featureinfo);

				this.loadingView = (LinearLayout) view.findViewById(R.id.tool_union_loading);
				this.acceptButton = (Button) view.findViewById(R.id.tool_union_accept);
				this.acceptButton.setOnClickListener(new ClickListener(this, 11));

				this.dialog = builder.create();
				this.dialog.show();
				
				// Called only after every view field is assigned, since hideLoading touches them
				// all; it shows the form and hides the loading view.
				this.hideLoading();
			}
			catch(Exception e)
			{
				log.error("Error al finalizar la edición", e);
			}
		}
	}
	
	public final void runUnion()
	{
		final AsyncTask2 mergeTask = new MergeFeaturesTask(this.context);
		final FeatureSelection featureSelection = new FeatureSelection();
		featureSelection.features = this.items;
		// The survivor is taken from the feature field at the time of the call, not read from the
		// spinner here.
		featureSelection.target = this.feature;
		mergeTask.input = featureSelection;
		new ModeTask(this, 14).execute(new AsyncTask2[]{mergeTask});
	}

	public final void showFeatureFields()
	{
		// The panel is cleared first so that repeated calls replace the previous feature's rows
		// instead of adding to them; with no feature, data or field array, the panel stays empty.
		this.featureInfo.removeAllViews();
		final LayoutInflater inflater = LayoutInflater.from(this.themeWrapper);

		if(this.feature != null && 
		   this.feature.getData() != null &&
		   this.feature.getData().getDataFields() != null)
		{
			for(final Iterator<DataField> it = java.util.Arrays.asList(this.feature.getData().getDataFields()).iterator(); it.hasNext(); )
			{

				final DataField dataField = it.next();
				// Null entries in the field array are skipped; each other field becomes one row of
				// the form "name: value".
				if(dataField != null)
				{

					final View dataItem = inflater.inflate(R.layout.tool_union_finisher_dataitem, null);
					final TextView valueTextView = (TextView) dataItem.findViewById(R.id.toolunionfinisher_dataitem_textview);
					valueTextView.setText(dataField.getFieldName() + ": " + dataField.getFieldValue());

					this.featureInfo.addView(dataItem);
				}
			}
		}
	}

	@Override
	public final void hideLoading() 
	{
		super.hideLoading();
		this.survivorTitleTextView.setVisibility(View.VISIBLE);
		this.survivorSpinner.setVisibility(View.VISIBLE);
		this.featureInfo.setVisibility(View.VISIBLE);
		this.loadingView.setVisibility(View.GONE);
		this.acceptButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Exact mirror of hideLoading: every view shown there is hidden here, and the loading view is
	 * shown instead.
	 */
	@Override
	public final void showLoading(String mensaje) 
	{
		super.showLoading(mensaje);
		this.survivorTitleTextView.setVisibility(View.GONE);
		this.survivorSpinner.setVisibility(View.GONE);
		this.featureInfo.setVisibility(View.GONE);
		this.loadingView.setVisibility(View.VISIBLE);
		this.acceptButton.setVisibility(View.GONE);
	}
}
