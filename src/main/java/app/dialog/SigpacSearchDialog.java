/*
 * Drives a cascading SIGPAC search dialog whose spinners run from version through province,
 * municipality, agrarian, zone, polygon and parcel to enclosure. The constructor finds every view,
 * binds one CascadeSpinnerListener per level plus an accept ClickListener, and loads the version
 * list. A failure at any of these steps is recorded in setupFailed. Province lookups go through
 * SigpacDAO on the calling thread, and loadProvinces uses the static selectedProvince to preselect
 * a province.
 */
package app.dialog;

import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import app.geo.tree.ClickListener;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.dao.impl.SigpacDAO;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import geo.IndexedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SigpacSearchDialog extends Dialog {

	public static final Log LOG = LogFactory.getLog(SigpacSearchDialog.class);
	public final app.listeners.MapActivity context;
	public final CrtdrdMapFragment mapFragment;
	public final ArrayList<geo.IndexedName> versions = new ArrayList<geo.IndexedName>();
	public final ArrayList<geo.IndexedName> provinces = new ArrayList<geo.IndexedName>();
	public final ArrayList<geo.IndexedName> municipalities = new ArrayList<geo.IndexedName>();
	public final ArrayList<geo.IndexedName> agrarians = new ArrayList<geo.IndexedName>();
	public final ArrayList<geo.IndexedName> zones = new ArrayList<geo.IndexedName>();
	public final ArrayList<geo.IndexedName> polygons = new ArrayList<geo.IndexedName>();
	public final ArrayList<geo.IndexedName> parcels = new ArrayList<geo.IndexedName>();
	/**
	 * These are static, so the selections are shared by every instance and kept after a dialog
	 * closes; loadProvinces reads selectedProvince to restore a choice.
	 */
	public static geo.IndexedName selectedProvince;
	public static geo.IndexedName selectedMunicipality;
	public static geo.IndexedName selectedAgrarian;
	public static geo.IndexedName selectedZone;
	public static geo.IndexedName selectedPolygon;
	public static geo.IndexedName selectedParcel;
	public static geo.IndexedName selectedEnclosure;
	public SigpacDAO sigpacDao;
	/**
	 * Holds the key into SigpacDAO.configs for this search; loadProvinces passes it to
	 * findProvincias, so it must be set before provinces load.
	 */
	public String selectedVersionKey;
	public LinearLayout versionLayout;
	public Spinner versionSpinner;
	public LinearLayout provinceLayout;
	public Spinner provinceSpinner;
	public geo.IndexedName provinceValue;
	public LinearLayout municipalityLayout;
	public Spinner municipalitySpinner;
	public geo.IndexedName municipalityValue;
	public LinearLayout agrarianLayout;
	public Spinner agrarianSpinner;
	public geo.IndexedName agrarianValue;
	public LinearLayout zoneLayout;
	public Spinner zoneSpinner;
	public geo.IndexedName zoneValue;
	public LinearLayout polygonLayout;
	public Spinner polygonSpinner;
	public geo.IndexedName polygonValue;
	public LinearLayout parcelLayout;
	public Spinner parcelSpinner;
	public geo.IndexedName parcelValue;
	public LinearLayout enclosureLayout;
	public Spinner enclosureSpinner;
	public geo.IndexedName enclosureValue;
	public geo.IndexedName recintoValue;
	public LinearLayout loadingLayout;
	public Button acceptButton;
	/** Set when the setup below fails; show() then reports the error instead of opening. */
	public boolean setupFailed;

	public SigpacSearchDialog(final app.listeners.MapActivity context,
			final CrtdrdMapFragment mapFragment) {
		super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));

		setContentView(R.layout.search_sigpac_dialog);
		this.context = context;
		this.mapFragment = mapFragment;

		this.setTitle(context.getString(R.string.action_sigpacsearch));
		setCanceledOnTouchOutside(false);

		// If any step throws, the error is logged and show() reports it instead of opening.
		try {

			sigpacDao = new SigpacDAO();
			versionLayout = (LinearLayout) findViewById(R.id.dialog_searchsigpac_version_layout);
			versionSpinner = (Spinner) findViewById(R.id.dialog_searchsigpac_version_spinner);
			provinceLayout = (LinearLayout) findViewById(R.id.dialog_searchsigpac_prov_layout);
			provinceSpinner = (Spinner) findViewById(R.id.dialog_searchsigpac_prov_spinner);
			municipalityLayout = (LinearLayout) findViewById(R.id.dialog_searchsigpac_muni_layout);
			municipalitySpinner = (Spinner) findViewById(R.id.dialog_searchsigpac_muni_spinner);
			agrarianLayout = (LinearLayout) findViewById(R.id.dialog_searchsigpac_agr_layout);
			agrarianSpinner = (Spinner) findViewById(R.id.dialog_searchsigpac_agr_spinner);
			zoneLayout = (LinearLayout) findViewById(R.id.dialog_searchsigpac_zona_layout);
			zoneSpinner = (Spinner) findViewById(R.id.dialog_searchsigpac_zona_spinner);
			polygonLayout = (LinearLayout) findViewById(R.id.dialog_searchsigpac_poli_layout);
			polygonSpinner = (Spinner) findViewById(R.id.dialog_searchsigpac_poli_spinner);
			parcelLayout = (LinearLayout) findViewById(R.id.dialog_searchsigpac_parc_layout);
			parcelSpinner = (Spinner) findViewById(R.id.dialog_searchsigpac_parc_spinner);
			enclosureLayout = (LinearLayout) findViewById(R.id.dialog_searchsigpac_reci_layout);
			enclosureSpinner = (Spinner) findViewById(R.id.dialog_searchsigpac_reci_spinner);
			loadingLayout = (LinearLayout) findViewById(R.id.dialog_searchsigpac_loading);
			acceptButton = (Button) findViewById(R.id.dialog_searchsigpac_accept);

			// Listeners are bound before versions load, so the spinners already carry their
			// cascade listeners when adapters and selections are first set.
			this.bindListeners();

			this.loadVersions();

		} catch (Exception ex) {
			LOG.error("Could not set up the SIGPAC search dialog", ex);
			setupFailed = true;
		}
	}

	@Override
	public void show() {
		if (setupFailed)
			Toast.makeText(context, context.getString(R.string.error_load), Toast.LENGTH_SHORT).show();
		else
			super.show();
	}

	/**
	 * Fills the province spinner for selectedVersionKey, makes its row visible and reselects the
	 * province held in selectedProvince if it is among the results. The query runs on the calling
	 * thread, so loadingLayout is shown and hidden within this one call. A match at index 0 needs
	 * no call, because the new adapter starts on its first item.
	 */
	public void loadProvinces(){
		this.loadingLayout.setVisibility(LinearLayout.VISIBLE);
		List<IndexedName> provinces = this.sigpacDao
				.findProvincias(this.selectedVersionKey);
		this.fillSpinner(provinces, this.provinceSpinner);
		this.provinceSpinner.setClickable(true);
		this.provinceLayout.setVisibility(LinearLayout.VISIBLE);
		this.loadingLayout.setVisibility(LinearLayout.GONE);
		int position = findItemPosition(this.selectedProvince, this.provinceSpinner);
		if(position > 0)
			this.provinceSpinner.setSelection(position);
	}
	
	/**
	 * The versions come from the keys of SigpacDAO.configs. With two or more keys, the version
	 * spinner is filled and shown for the user to choose. With exactly one, that key is taken and
	 * provinces load at once, leaving the version row's visibility unchanged. With none, nothing
	 * loads. In every case the loading row is hidden at the end.
	 */
	public void loadVersions(){
		List<String> versions = new ArrayList<String>(SigpacDAO.configs.keySet());

		if (versions.size() > 1) {
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.context,
					R.layout.narrow_spinner_item, versions);
			dataAdapter
					.setDropDownViewResource(R.layout.spinner_item);
			this.versionSpinner.setAdapter(dataAdapter);
			if (versions.size() == 1) {
				this.versionSpinner.setSelection(0);
			}
			this.versionSpinner.setClickable(true);
			this.versionLayout.setVisibility(LinearLayout.VISIBLE);
		}
		if (versions.size() == 1) {
			this.selectedVersionKey = versions.get(0);
			loadProvinces();
		}

		this.loadingLayout.setVisibility(LinearLayout.GONE);
	}

	/**
	 * Binds fill to selectSpinner through an ArrayAdapter with narrow items and full-size
	 * drop-down rows. A null list or spinner leaves it unchanged, and a one-item list selects that
	 * item.
	 */
	public void fillSpinner(List<IndexedName> fill, Spinner selectSpinner) {
		if (fill != null && selectSpinner != null) {
			ArrayAdapter<IndexedName> dataAdapter = new ArrayAdapter<IndexedName>(this.context,
					R.layout.narrow_spinner_item, fill);
			dataAdapter
					.setDropDownViewResource(R.layout.spinner_item);
			selectSpinner.setAdapter(dataAdapter);
			if (fill.size() == 1)
				selectSpinner.setSelection(0);
		}
	}

	/**
	 * Leaves list holding only newitem, or empty when newitem is null.
	 */
	public static void replaceItem(SigpacSearchDialog dialog,
			ArrayList<IndexedName> list, IndexedName newitem) {
		list.clear();
		if (newitem != null)
			list.add(newitem);
	}
	
	/**
	 * Matches on the index field rather than on object identity, so an item with the same index
	 * from a fresh DAO query is still found. Returns -1 for a null item or spinner, or when no
	 * element matches.
	 */
	public static int findItemPosition(geo.IndexedName item, Spinner combo){
		if(item != null && combo != null){
			for(int i = 0;i < combo.getCount();i++){
				IndexedName element = (IndexedName) combo.getItemAtPosition(i);
				if(element != null && item.index == element.index)
					return i;
			}
		}
		return -1;
	}
	
	/**
	 * Level numbers 0 to 7 follow the cascade order from version to enclosure, and 9 is the accept
	 * button's code for ClickListener; these numbers choose the behaviour inside those listener
	 * classes.
	 */
	public void bindListeners(){
		this.versionSpinner.setOnItemSelectedListener(new CascadeSpinnerListener(this, 0));
		this.provinceSpinner.setOnItemSelectedListener(new CascadeSpinnerListener(this, 1));
		this.municipalitySpinner.setOnItemSelectedListener(new CascadeSpinnerListener(this, 2));
		this.agrarianSpinner.setOnItemSelectedListener(new CascadeSpinnerListener(this, 3));
		this.zoneSpinner.setOnItemSelectedListener(new CascadeSpinnerListener(this, 4));
		this.polygonSpinner.setOnItemSelectedListener(new CascadeSpinnerListener(this, 5));
		this.parcelSpinner.setOnItemSelectedListener(new CascadeSpinnerListener(this, 6));
		this.enclosureSpinner.setOnItemSelectedListener(new CascadeSpinnerListener(this, 7));
		this.acceptButton.setOnClickListener(new ClickListener(this, 9));
	}
}
