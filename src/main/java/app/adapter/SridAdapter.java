package app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import app.srid.SridEntry;

/**
 * Suggestions of an SRID field: the reference systems of spatial_ref_sys, filtered by the typed
 * text against "code - name".
 */
public final class SridAdapter extends ArrayAdapter<SridEntry> {

    public SridAdapter(Context context, SridEntry[] entries) {
        super(context, android.R.layout.simple_dropdown_item_1line, entries);
    }
}
