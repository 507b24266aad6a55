/*
 * Drives the cascading search dropdowns, from version down to enclosure. Each instance is bound to
 * one level by mode and writes that level's choice into shared fields of the owning
 * SigpacSearchDialog. Picking a real entry clears the deeper selections, hides and locks the
 * deeper spinners, and refills the next spinner from a list holding a loading placeholder before
 * loading the next level. Province to agrarian query sigpacDao directly, while zone, polygon and
 * parcel pass a QueryArgs to a task run through SigpacSearchTask. recintoValue holds the selected
 * item whose geometry the accept button shows, and the button is shown or hidden to match it.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import es.vellanor.ita.crtdrd.R;

import app.op.AsyncTask2;
import app.query.tasks.FetchItemsTask;
import app.query.tasks.FilterItemsTask;
import app.query.tasks.QueryArgs;
import app.query.tasks.SearchItemsTask;
import geo.IndexedName;

/**Listener que maneja la carga en cascada de los desplegables del buscador*/
public final class CascadeSpinnerListener implements AdapterView.OnItemSelectedListener{
	
	/**
	 * Level this listener serves: 0 version, 1 province, 2 municipality, 3 agrarian, 4 zone, 5
	 * polygon, 6 parcel; any other value is treated as the enclosure level.
	 */
	public final int mode;
	/**
	 * Dialog whose selection fields, lists and widgets every case reads and overwrites; listeners
	 * for different levels share their state through it.
	 */
	public final SigpacSearchDialog owner;

	public CascadeSpinnerListener(SigpacSearchDialog sigpacSearchDialog, int id) {
		this.mode = id;
		this.owner = sigpacSearchDialog;
	}

	@Override
	public final void onItemSelected(AdapterView arg0, View arg1, int arg2,
			long arg3) {

		switch (mode) {
		case 0:		
			// The version spinner holds plain String keys; an empty key is skipped and leaves the
			// rest of the cascade as it was.
			owner.selectedVersionKey = (String) arg0.getItemAtPosition(arg2);

			if (!owner.selectedVersionKey.isEmpty()){
				owner.provinceValue = null;
				owner.municipalityValue = null;
				owner.agrarianValue = null;
				owner.zoneValue = null;
				owner.polygonValue = null;
				owner.parcelValue = null;				
				owner.enclosureValue = null;
				owner.recintoValue = null;
				owner.provinceSpinner.setClickable(false);
				owner.provinceLayout.setVisibility(View.GONE);
				owner.municipalitySpinner.setClickable(false);
				owner.municipalityLayout.setVisibility(View.GONE);
				owner.agrarianSpinner.setClickable(false);
				owner.agrarianLayout.setVisibility(View.GONE);
				owner.zoneSpinner.setClickable(false);
				owner.zoneLayout.setVisibility(View.GONE);
				owner.polygonSpinner.setClickable(false);
				owner.polygonLayout.setVisibility(View.GONE);
				owner.parcelSpinner.setClickable(false);
				owner.parcelLayout.setVisibility(View.GONE);
				owner.enclosureSpinner.setClickable(false);
				owner.enclosureLayout.setVisibility(View.GONE);
				// The loading entry has index -1, and the later cases skip any entry with a
				// negative index, so selecting this placeholder never starts a load.
				SigpacSearchDialog.replaceItem(owner,owner.versions,new IndexedName(-1, owner.context.getString(R.string.loadingsuspensionpoints)));
				owner.fillSpinner(owner.versions,owner.provinceSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.provinces,null);
				owner.fillSpinner(owner.provinces,owner.municipalitySpinner);
				SigpacSearchDialog.replaceItem(owner,owner.municipalities,null);
				owner.fillSpinner(owner.municipalities,owner.agrarianSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.agrarians,null);
				owner.fillSpinner(owner.agrarians,owner.zoneSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.zones,null);
				owner.fillSpinner(owner.zones,owner.polygonSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.polygons,null);
				owner.fillSpinner(owner.polygons,owner.parcelSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.parcels,null);
				owner.fillSpinner(owner.parcels,owner.enclosureSpinner);
				owner.acceptButton.setVisibility(View.GONE);
				// The owner starts the province load; unlike cases 1 to 3, this case does not fill
				// the next spinner itself.
				owner.loadProvinces();
			}

			break; 
		case 1:
			// The cast needs the province spinner to yield IndexedName items; the index -1 loading
			// placeholder is ignored.
			owner.provinceValue = (IndexedName) arg0.getItemAtPosition(arg2);
			if (owner.provinceValue.index >= 0){
				owner.municipalityValue = null;
				owner.agrarianValue = null;
				owner.zoneValue = null;
				owner.polygonValue = null;
				owner.parcelValue = null;
				owner.enclosureValue = null;
				owner.recintoValue = null;
				owner.municipalitySpinner.setClickable(false);
				owner.municipalityLayout.setVisibility(View.GONE);
				owner.agrarianSpinner.setClickable(false);
				owner.agrarianLayout.setVisibility(View.GONE);
				owner.zoneSpinner.setClickable(false);
				owner.zoneLayout.setVisibility(View.GONE);
				owner.polygonSpinner.setClickable(false);
				owner.polygonLayout.setVisibility(View.GONE);
				owner.parcelSpinner.setClickable(false);
				owner.parcelLayout.setVisibility(View.GONE);
				owner.enclosureSpinner.setClickable(false);
				owner.enclosureLayout.setVisibility(View.GONE);
				SigpacSearchDialog.replaceItem(owner,owner.provinces,new IndexedName(-1, owner.context.getString(R.string.loadingsuspensionpoints)));
				owner.fillSpinner(owner.provinces,owner.municipalitySpinner);
				SigpacSearchDialog.replaceItem(owner,owner.municipalities,null);
				owner.fillSpinner(owner.municipalities,owner.agrarianSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.agrarians,null);
				owner.fillSpinner(owner.agrarians,owner.zoneSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.zones,null);
				owner.fillSpinner(owner.zones,owner.polygonSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.polygons,null);
				owner.fillSpinner(owner.polygons,owner.parcelSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.parcels,null);
				owner.fillSpinner(owner.parcels,owner.enclosureSpinner);
				// A province with geometry becomes the viewable target; otherwise the button is
				// hidden, recintoValue having already been cleared above.
				if (owner.provinceValue.geometry != null){
					owner.recintoValue = owner.provinceValue;
					final String buttonText = (owner.context.getString(R.string.view) + " " + owner.context.getString(R.string.provincia));
					owner.acceptButton.setText(buttonText);
					owner.acceptButton.setVisibility(View.VISIBLE);
				} else {
					owner.acceptButton.setVisibility(View.GONE);
				}

				// The municipality query runs on this thread through sigpacDao, between showing
				// and hiding the loading layout, and its result goes straight into the
				// municipality spinner.
				owner.loadingLayout.setVisibility(View.VISIBLE);				
				owner.fillSpinner(owner.sigpacDao.findMunicipios(owner.selectedVersionKey,owner.provinceValue),owner.municipalitySpinner);
				owner.municipalitySpinner.setClickable(true);
				owner.municipalityLayout.setVisibility(View.VISIBLE);
				owner.loadingLayout.setVisibility(View.GONE);	
				
				// Restores a remembered municipality kept in a static field of SigpacSearchDialog;
				// a result of 0 or less leaves the selection alone. A changed selection is
				// reported by Android to the spinner's own listener, if any, as if the user had
				// picked it.
				final int findItem = SigpacSearchDialog.findItemPosition(SigpacSearchDialog.selectedMunicipality, owner.municipalitySpinner);
				if (findItem > 0){
					owner.municipalitySpinner.setSelection(findItem);
				}				
			}		
			
			break;			
		case 2:
			owner.municipalityValue = (IndexedName) arg0.getItemAtPosition(arg2);
			if (owner.municipalityValue.index >= 0){
				// recintoValue is not reset here, so a province chosen as target survives a
				// municipality without geometry.
				owner.agrarianValue = null;
				owner.zoneValue = null;
				owner.polygonValue = null;
				owner.parcelValue = null;
				owner.enclosureValue = null;
				owner.agrarianSpinner.setClickable(false);
				owner.agrarianLayout.setVisibility(View.GONE);
				owner.zoneSpinner.setClickable(false);
				owner.zoneLayout.setVisibility(View.GONE);
				owner.polygonSpinner.setClickable(false);
				owner.polygonLayout.setVisibility(View.GONE);
				owner.parcelSpinner.setClickable(false);
				owner.parcelLayout.setVisibility(View.GONE);
				owner.enclosureSpinner.setClickable(false);
				owner.enclosureLayout.setVisibility(View.GONE);
				SigpacSearchDialog.replaceItem(owner,owner.municipalities,new IndexedName(-1, owner.context.getString(R.string.loadingsuspensionpoints)));
				owner.fillSpinner(owner.municipalities,owner.agrarianSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.agrarians,null);
				owner.fillSpinner(owner.agrarians,owner.zoneSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.zones,null);
				owner.fillSpinner(owner.zones,owner.polygonSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.polygons,null);
				owner.fillSpinner(owner.polygons,owner.parcelSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.parcels,null);
				owner.fillSpinner(owner.parcels,owner.enclosureSpinner);
				// Unlike the other levels, municipality geometry is fetched from sigpacDao and
				// stored on the selected item itself, replacing whatever geometry it held.
				owner.municipalityValue.geometry = owner.sigpacDao.findNucleoGeometry(owner.selectedVersionKey,owner.provinceValue,owner.municipalityValue);
				if (owner.municipalityValue.geometry != null){
					owner.recintoValue = owner.municipalityValue;
					final String buttonText = (owner.context.getString(R.string.view) + " " + owner.context.getString(R.string.municipio));
					owner.acceptButton.setText(buttonText);
					owner.acceptButton.setVisibility(View.VISIBLE);
				} else if (owner.recintoValue != null && !owner.recintoValue.equals(owner.provinceValue)) {
					owner.recintoValue = null;
					owner.acceptButton.setVisibility(View.GONE);
				}
				
				owner.loadingLayout.setVisibility(View.VISIBLE);
				owner.fillSpinner(owner.sigpacDao.findAgregados(owner.selectedVersionKey, owner.provinceValue,owner.municipalityValue),owner.agrarianSpinner);
				owner.agrarianSpinner.setClickable(true);
				owner.agrarianLayout.setVisibility(View.VISIBLE);
				owner.loadingLayout.setVisibility(View.GONE);	

				final int findItem = SigpacSearchDialog.findItemPosition(SigpacSearchDialog.selectedAgrarian, owner.agrarianSpinner);
				if (findItem > 0)
					owner.agrarianSpinner.setSelection(findItem);			
			}				
		
			break;
		case 3:			
			owner.agrarianValue = (IndexedName) arg0.getItemAtPosition(arg2);			
			if (owner.agrarianValue.index >= 0){				
				owner.zoneValue = null;
				owner.polygonValue = null;
				owner.parcelValue = null;
				owner.enclosureValue = null;
				owner.zoneSpinner.setClickable(false);
				owner.zoneLayout.setVisibility(View.GONE);
				owner.polygonSpinner.setClickable(false);
				owner.polygonLayout.setVisibility(View.GONE);
				owner.parcelSpinner.setClickable(false);
				owner.parcelLayout.setVisibility(View.GONE);
				owner.enclosureSpinner.setClickable(false);
				owner.enclosureLayout.setVisibility(View.GONE);
				SigpacSearchDialog.replaceItem(owner,owner.agrarians,new IndexedName(-1, owner.context.getString(R.string.loadingsuspensionpoints)));
				owner.fillSpinner(owner.agrarians,owner.zoneSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.zones,null);
				owner.fillSpinner(owner.zones,owner.polygonSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.polygons,null);
				owner.fillSpinner(owner.polygons,owner.parcelSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.parcels,null);
				owner.fillSpinner(owner.parcels,owner.enclosureSpinner);
				if (owner.agrarianValue.geometry != null){
					owner.recintoValue = owner.agrarianValue;
					final String buttonText = (owner.context.getString(R.string.view) + " " + owner.context.getString(R.string.agregado));
					owner.acceptButton.setText(buttonText);
					owner.acceptButton.setVisibility(View.VISIBLE);
				} else if (owner.recintoValue != null && !owner.recintoValue.equals(owner.municipalityValue) && !owner.recintoValue.equals(owner.provinceValue)){
					owner.recintoValue = null;
					owner.acceptButton.setVisibility(View.GONE);
				}
				
				owner.loadingLayout.setVisibility(View.VISIBLE);
				// Zones are queried with the full chain of version, province, municipality and
				// agrarian selections.
				owner.fillSpinner(owner.sigpacDao.findZonas(owner.selectedVersionKey,owner.provinceValue,owner.municipalityValue, owner.agrarianValue),owner.zoneSpinner);
				owner.zoneSpinner.setClickable(true);
				owner.zoneLayout.setVisibility(View.VISIBLE);
				owner.loadingLayout.setVisibility(View.GONE);	

				final int findItem = SigpacSearchDialog.findItemPosition(SigpacSearchDialog.selectedZone, owner.zoneSpinner);
				if (findItem > 0)
					owner.zoneSpinner.setSelection(findItem);			
			}			
			
			break;
		case 4:
			owner.zoneValue = (IndexedName) arg0.getItemAtPosition(arg2);
			if (owner.zoneValue.index >= 0){
				owner.polygonValue = null;
				owner.parcelValue = null;
				owner.enclosureValue = null;
				owner.polygonSpinner.setClickable(false);
				owner.polygonLayout.setVisibility(View.GONE);
				owner.parcelSpinner.setClickable(false);
				owner.parcelLayout.setVisibility(View.GONE);
				owner.enclosureSpinner.setClickable(false);
				owner.enclosureLayout.setVisibility(View.GONE);
				SigpacSearchDialog.replaceItem(owner,owner.zones,new IndexedName(-1, owner.context.getString(R.string.loadingsuspensionpoints)));
				owner.fillSpinner(owner.zones,owner.polygonSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.polygons,null);
				owner.fillSpinner(owner.polygons,owner.parcelSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.parcels,null);
				owner.fillSpinner(owner.parcels,owner.enclosureSpinner);
				if (owner.zoneValue.geometry != null){
					owner.recintoValue = owner.zoneValue;
					final String buttonText = (owner.context.getString(R.string.view) + " " + owner.context.getString(R.string.zona));
					owner.acceptButton.setText(buttonText);
					owner.acceptButton.setVisibility(View.VISIBLE);
				} else if (owner.recintoValue != null && !owner.recintoValue.equals(owner.municipalityValue) && !owner.recintoValue.equals(owner.provinceValue) && !owner.recintoValue.equals(owner.agrarianValue)){
					owner.recintoValue = null;
					owner.acceptButton.setVisibility(View.GONE);
				}
				// From the zone level on, the search runs as a task. The QueryArgs fields are
				// reused by position: text carries the version key, startDate the province,
				// endDate the municipality, minValue the agrarian item and maxValue the zone.
				final QueryArgs queryArgs = new QueryArgs();
				queryArgs.text = owner.selectedVersionKey;
				queryArgs.startDate = owner.provinceValue;
				queryArgs.endDate = owner.municipalityValue;
				queryArgs.minValue = owner.agrarianValue;
				queryArgs.maxValue = owner.zoneValue;
				// No spinner is filled here; filling the next level is left to the task run by
				// SigpacSearchTask.
				AsyncTask2 searchItemsTask = new SearchItemsTask(owner.context);
				searchItemsTask.input = queryArgs;
				new SigpacSearchTask(owner, (Object) null).execute(searchItemsTask);	
				
			}				
			
			break;
		case 5:
			
			owner.polygonValue = (IndexedName) arg0.getItemAtPosition(arg2);											
			
			if (owner.polygonValue.index >= 0){
				owner.parcelValue = null;
				owner.enclosureValue = null;
				owner.parcelSpinner.setClickable(false);
				owner.parcelLayout.setVisibility(View.GONE);
				owner.enclosureSpinner.setClickable(false);
				owner.enclosureLayout.setVisibility(View.GONE);
				SigpacSearchDialog.replaceItem(owner,owner.polygons,new IndexedName(-1, owner.context.getString(R.string.loadingsuspensionpoints)));
				owner.fillSpinner(owner.polygons,owner.parcelSpinner);
				SigpacSearchDialog.replaceItem(owner,owner.parcels,null);
				owner.fillSpinner(owner.parcels,owner.enclosureSpinner);
				if (owner.polygonValue.geometry != null){
					owner.recintoValue = owner.polygonValue;
					final String buttonText = (owner.context.getString(R.string.view) + " " + owner.context.getString(R.string.poligono));
					owner.acceptButton.setText(buttonText);
					owner.acceptButton.setVisibility(View.VISIBLE);
				} else if (owner.recintoValue != null && !owner.recintoValue.equals(owner.municipalityValue) && !owner.recintoValue.equals(owner.provinceValue) && !owner.recintoValue.equals(owner.agrarianValue) && !owner.recintoValue.equals(owner.zoneValue)){
					owner.recintoValue = null;
					owner.acceptButton.setVisibility(View.GONE);
				}
						
				final QueryArgs queryArguments = new QueryArgs();
				queryArguments.text = owner.selectedVersionKey;
				queryArguments.startDate = owner.provinceValue;
				queryArguments.endDate = owner.municipalityValue;
				queryArguments.minValue = owner.agrarianValue;
				queryArguments.maxValue = owner.zoneValue;
				// Same argument layout as the zone case, with status carrying the polygon.
				queryArguments.status = owner.polygonValue;
				
				AsyncTask2 fetchItemTask = new FetchItemsTask(owner.context);
				fetchItemTask.input = queryArguments;
				// This case uses the one-argument SigpacSearchTask constructor, while the zone and
				// parcel cases pass a null second argument.
				new SigpacSearchTask(owner).execute(fetchItemTask);			
				
			}			
							
			
			break;
		case 6:
			owner.parcelValue = (IndexedName) arg0.getItemAtPosition(arg2);
			
			if (owner.parcelValue.index >= 0){
				owner.enclosureValue = null;
				owner.enclosureSpinner.setClickable(false);
				owner.enclosureLayout.setVisibility(View.GONE);
				SigpacSearchDialog.replaceItem(owner,owner.parcels,new IndexedName(-1, owner.context.getString(R.string.loadingsuspensionpoints)));
				owner.fillSpinner(owner.parcels,owner.enclosureSpinner);
				if (owner.parcelValue.geometry != null){
					owner.recintoValue = owner.parcelValue;
					final String buttonText = (owner.context.getString(R.string.view) + " " + owner.context.getString(R.string.parcela));
					owner.acceptButton.setText(buttonText);
					owner.acceptButton.setVisibility(View.VISIBLE);
				} else if (owner.recintoValue != null && (!owner.recintoValue.equals(owner.municipalityValue)) && !owner.recintoValue.equals(owner.provinceValue) && !owner.recintoValue.equals(owner.agrarianValue) && !owner.recintoValue.equals(owner.zoneValue) && !owner.recintoValue.equals(owner.polygonValue)){
					owner.recintoValue = null;
					owner.acceptButton.setVisibility(View.GONE);
				}
						
				QueryArgs queryArguments = new QueryArgs();
				queryArguments.text = owner.selectedVersionKey;
				queryArguments.startDate = owner.provinceValue;
				queryArguments.endDate = owner.municipalityValue;
				queryArguments.minValue = owner.agrarianValue;
				queryArguments.maxValue = owner.zoneValue;
				queryArguments.status = owner.polygonValue;
				// Here owner is the QueryArgs field, and it receives the parcel, not the dialog.
				queryArguments.owner = owner.parcelValue;             
				
				AsyncTask2 filterItemsTask = new FilterItemsTask(owner.context);
				filterItemsTask.input = queryArguments;		
				new SigpacSearchTask(owner, null).execute(filterItemsTask);
				
			}				
							
			break;
		default:	
			// Enclosure level: there is no negative-index check, so even a placeholder entry
			// reaches the geometry test below.
			owner.enclosureValue = (IndexedName) arg0.getItemAtPosition(arg2);
			if (owner.enclosureValue.geometry != null){
				owner.recintoValue = owner.enclosureValue;
				final String buttonText = (owner.context.getString(R.string.view) + " " + owner.context.getString(R.string.recinto));
				owner.acceptButton.setText(buttonText);
				owner.acceptButton.setVisibility(View.VISIBLE);
			} else if (owner.recintoValue != null &&
					!owner.recintoValue.equals(owner.municipalityValue)
					&& !owner.recintoValue.equals(owner.provinceValue)
					&& !owner.recintoValue.equals(owner.agrarianValue)
					&& !owner.recintoValue.equals(owner.zoneValue)
					&& !owner.recintoValue.equals(owner.polygonValue)
					&& !owner.recintoValue.equals(owner.parcelValue)){
				// Reached only when the target is none of the six selections above it, so a target
				// left by an earlier enclosure choice is dropped when the new enclosure has no
				// geometry.
				owner.recintoValue = null;
				owner.acceptButton.setVisibility(View.GONE);
			}
			
			break;
		}

	}

	/**
	 * Nothing is cleared when the selection goes empty; the dialog fields keep their last values.
	 */
	@Override
	public final void onNothingSelected(AdapterView arg0) {
	}

}
