/*
 * Serves three unrelated roles chosen by the constructor, all through the fields c and d:
 * collecting distinct coordinates in first-seen order, holding the options of the entity import
 * dialog, and caching one form fragment per tab. Each method casts c and d to the types its own
 * constructor stores, so calling a method of another role throws a ClassCastException. The
 * activity constructor reads the static import table, which must be set before it runs.
 */
package com.vividsolutions.jts.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateFilter;

import app.entity.FormFragment;
import app.entity.FormPagerAdapter;
import app.listeners.CancelListener;

import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.EntityData;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.client.ui.form.Tab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Ayudante con tres usos según el constructor: recoger coordenadas sin
 * repetir, construir el diálogo de importación de entidades y guardar los
 * fragments del formulario de cada pestaña.
 */
public final class MultiUseHelper
		implements CoordinateFilter
{
	/**
	 * Shared by all instances and read only when the activity constructor builds the option list,
	 * so changing it later does not alter an existing helper.
	 */
	public static Table importTable;

	/**
	 * Coordenadas ya vistas, la actividad del diálogo o la caché de fragments.
	 */
	public final Object c;

	/**
	 * Coordenadas recogidas, opciones del diálogo o el adaptador del formulario.
	 */
	public final Object d;

	public MultiUseHelper()
	{
		c = new TreeSet<>();
		d = new ArrayList<>();
	}

	public final AlertDialog createImportDialog()
	{
		List data = (List) d;
		// Items keep the order the constructor added them, so the conditional option, when
		// present, comes before the CSV option.
		String[] items = (String[]) data.toArray(new String[data.size()]);
		return new AlertDialog.Builder((Activity) c, 2)
				.setTitle(R.string.import_entities)
				.setItems(items, new CancelListener(this, 6))
				.create();
	}

	public final Coordinate[] getCoordinates()
	{
		ArrayList coordinates = (ArrayList) d;
		return (Coordinate[]) coordinates.toArray(new Coordinate[coordinates.size()]);
	}

	public final FormFragment getFragment(int key)
	{
		Map store = (Map) this.c;
		FormFragment f;
		// The key is boxed to an Integer, so each tab index builds its fragment once and later
		// calls return the same instance.
		if (store.containsKey(key))
		{
			f = (FormFragment) store
					.get(key);
		} else
		{
			FormPagerAdapter adapter = (FormPagerAdapter) d;
			Tab t;
			if (adapter.form.getTabs() != null)
			{
				t = (Tab) adapter.form.getTabs().get(key);
			} else
			{
				t = null;
			}
			Entity entity = adapter.entity;
			Context context = adapter.context;
			f = new FormFragment();

			if (entity != null)
				f.entity = entity;
			if (t != null)
				f.tab = t;
			if (context != null)
				f.context = context;

			// A failure while reading entity data is only logged; the fragment is still cached and
			// returned.
			try
			{
				EntityData data = f.entity.getData();

				if (data != null)
					f.fields = data.getDataFields();
			} catch (Exception ex)
			{
				FormFragment.log.error("Error al cargar los datos de la entidad", ex);
			}
			store.put(key, f);
		}

		return f;
	}

	public MultiUseHelper(Activity activity)
	{
		this.d = new ArrayList<>();
		this.c = activity;
		List data = (List) this.d;
		data.clear();

		Table table = importTable;
		if ((table instanceof VectorialLayer) && ((VectorialLayer) table).getVectorialType() == 30)
			data.add(activity.getString(R.string.importrecfefile));

		data.add(activity.getString(R.string.importcsvfile));
	}

	public MultiUseHelper(FormPagerAdapter adapter)
	{
		d = adapter;
		c = new HashMap<>();
	}

	@Override
	public final void filter(Coordinate coordinate)
	{
		TreeSet seen = (TreeSet) c;
		// The TreeSet answers membership by Coordinate ordering, while the list keeps insertion
		// order for getCoordinates; repeated coordinates are dropped.
		if (!seen.contains(coordinate))
		{
			((ArrayList) d).add(coordinate);
			seen.add(coordinate);
		}
	}
}
