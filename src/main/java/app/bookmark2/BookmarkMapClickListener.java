/*
 * Handles taps on a bookmark row in the list dialog: action 0 moves the map camera to the view
 * stored with the bookmark, and any other action opens the edit dialog for it. The edit path
 * always closes the list dialog, while action 0 closes it only when a camera move actually
 * happens. The list dialog is reached by casting the adapter's source to BookmarkListDialog.
 */
package app.bookmark2;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import app.model.FeatureRecord;

import es.vellanor.ita.crtdrd.R;

public final class BookmarkMapClickListener implements View.OnClickListener {

    public final ListItemAdapter owner;
    public final FeatureRecord bookmark;
    public final int action;

    public BookmarkMapClickListener(ListItemAdapter owner, FeatureRecord bookmark, int action) {
        this.action = action;
        this.owner = owner;
        this.bookmark = bookmark;
    }

    @Override
    public final void onClick(View v) {
        switch (action){
            case 0:
                ((BookmarkListDialog) owner.source).activity.restoreFollowup();
                // Without a stored camera owner, a target or a ready map, nothing moves and the
                // list stays open.
                if (bookmark.owner != null) {
                    LatLng target = bookmark.owner.target;
                    if (target != null && ((BookmarkListDialog) owner.source).mapFragment.googleMap != null) {
                        float zoom = bookmark.owner.zoom;
                        float bearing = bookmark.owner.bearing;
                        float tilt = bookmark.owner.tilt;
                        CameraPosition pos = ((BookmarkListDialog) owner.source).mapFragment.googleMap.getCameraPosition();

                        // A stored value of 0 counts as unset, and the current camera value is
                        // kept instead; e.g. a bookmark saved with zoom 15, tilt 0 and bearing 0
                        // goes to zoom 15 with the map's present tilt and bearing.
                        if (zoom == 0) {
                            zoom = pos.zoom;
                        }
                        if (tilt == 0) {
                            tilt = pos.tilt;
                        }
                        if (bearing == 0) {
                            bearing = pos.bearing;
                        }
                        pos = new CameraPosition(new LatLng(target.latitude, target.longitude), zoom, tilt, bearing);

                        ((BookmarkListDialog) owner.source).mapFragment.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
                        ((BookmarkListDialog) owner.source).dismiss();
                    }
                }
                break;
            default:
                // The edit dialog reads these statics in its constructor, so they must be set
                // before it is created.
                BookmarkEditDialog.editingBookmark = bookmark;
                BookmarkEditDialog.successMessage = ((BookmarkListDialog) owner.source).activity.getString(R.string.succesfully_editbookmark);
                new BookmarkEditDialog(((BookmarkListDialog) owner.source).activity).show();
                ((BookmarkListDialog) owner.source).dismiss();
        }
    }
}
