package com.google.android.material.datepicker;

import android.view.View;

import app.dialog.CatalogExpandableAdapter;

/**
 * Options icon of a group row in the map service catalog (code 1): opens the group menu, which is
 * the popup listener kept as the adapter's collapseListener (CatalogPopupListener kind 0).
 */
public final class CatalogGroupClickListener implements View.OnClickListener {

    public final CatalogExpandableAdapter owner;
    public final int groupPosition;
    public final int action;

    public CatalogGroupClickListener(CatalogExpandableAdapter owner, int groupPosition, int action) {
        this.owner = owner;
        this.groupPosition = groupPosition;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        this.owner.collapseListener.showPopupMenu(view, this.groupPosition, -1);
    }
}
