/*
 * Lists picture files with a thumbnail, name and date. It keeps its own cache of 20 row views,
 * indexed by position modulo 20, instead of using convertView. getView fills a row when its
 * position changes and sets PictureClickListener handlers that open the file or ask to delete it.
 * notifyDataSetChanged empties the cache so rows are rebuilt after the list changes.
 */
package app.renranex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.geom.BitmapLoader;
import app.photo.metadata.PhotoFileName;

import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.PictureListActivity;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class PictureAdapter extends ArrayAdapter<File> {
    public static final Log LOG = LogFactory.getLog(PictureAdapter.class);
    private static final int CACHE_SIZE = 20;
    public final PictureListActivity activity;
    public final LayoutInflater inflater;

    /**
     * Slot i holds the last populated row for a position p with p % 20 == i. Rows are stored only
     * after a successful bind.
     */
    public final View[] viewCache;

    public PictureAdapter(Context context, PictureListActivity activity) {
        super(context, R.layout.bookmarklist_item, activity.pictures);
        this.activity = activity;
        this.viewCache = new View[CACHE_SIZE];
        this.inflater = LayoutInflater.from(getContext());
    }

    /**
     * Opens the file in whatever app handles image views, using a content URI from FileProvider.
     * The authority is the package name plus .provider and must match a provider declared for the
     * app. The read grant lets the receiving app open the file. A null file does nothing.
     */
    public static void openPicture(PictureAdapter adapter, File file) {
        if (file != null) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            Context context = adapter.activity;
            String packageName = context.getPackageName();
            Uri cUri = FileProvider.getUriForFile(context, packageName + ".provider", file);
            intent.setDataAndType(cUri, "image/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }
    }

    /**
     * Rellena la vista con la imagen, su nombre, su fecha y los listeners de click
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = viewCache[position % viewCache.length];
        File picture = this.getItem(position);
        // A cached row bound to another position is thrown away only when this position has no
        // existing file; otherwise it is reused and rebound below. Example: position 25 maps to
        // slot 5. If that slot holds position 5's row and file 25 exists, the row is rebound to
        // 25.
        if (row != null && ((PictureItemHolder) row.getTag()).position != position && (picture == null || !picture.exists())) {
            row = null;
        }

        PictureItemHolder holder;

        if (row == null) {

            // create a new view

            // Inflate the layout
            row = inflater.inflate(R.layout.pictureitem, parent, false);
            holder = new PictureItemHolder();
            holder.position = position;
            holder.loaded = false;
            holder.layout = (LinearLayout) row;

            // Prepare the views to populate
            holder.views = new ArrayList<>();
            // Child order is fixed: 0 image, 1 label layout, 2 name, 3 date, 4 delete icon. The
            // binding code reads the children by these indexes.
            ImageView image = (ImageView) holder.layout.findViewById(R.id.takePictureImage);
            holder.views.add(image);
            LinearLayout labelLayout = (LinearLayout) holder.layout.findViewById(R.id.takePictureItemLayout);
            holder.views.add(labelLayout);

            TextView pictureName = (TextView) holder.layout.findViewById(R.id.takePictureName);
            holder.views.add(pictureName);
            TextView pictureDate = (TextView) holder.layout.findViewById(R.id.takePictureDate);
            holder.views.add(pictureDate);

            ImageView pictureDelete = (ImageView) holder.layout.findViewById(R.id.takePictureDelete);
            holder.views.add(pictureDelete);
            if (!activity.editable) {
                pictureDelete.setVisibility(ImageView.GONE);
            }

            row.setTag(holder);
        } else {

            // recycle an existing view
            holder = (PictureItemHolder) row.getTag();

        }

        if (picture != null && picture.exists()) {
            // Rebinds only if this row was never filled or was filled for another position, so a
            // cached row for the same position skips reloading its bitmap.
            if (!holder.loaded || holder.position != position) {
                ArrayList<Object> views = holder.views;
                int maxWidth = 40;
                int maxHeight = 40;
                ((ImageView) views.get(0)).setImageBitmap(BitmapLoader.loadOrientedBitmap(picture, maxHeight, maxWidth));
                ((TextView) views.get(2)).setText(picture.getName());
                TextView textView = (TextView) views.get(3);
                try {
                    PhotoFileName photoFileName = new PhotoFileName(picture);
                    // If the file name cannot be parsed, the error is logged and the date text
                    // keeps whatever it showed before.
                    textView.setText(photoFileName.DISPLAY_FORMAT.format(photoFileName.date));
                } catch (Exception e) {
                    String message = "Ha ocurrido un error al obtener los datos del fichero '" + picture.getName() + "'. " + e.getMessage();
                    LOG.error(message);
                }

                ((ImageView) views.get(0)).setOnClickListener(new PictureClickListener(this, picture, 0));
                ((LinearLayout) views.get(1)).setOnClickListener(new PictureClickListener(this, picture, 1));
                ((ImageView) views.get(4)).setOnClickListener(new PictureClickListener(this, picture, 2));

                holder.position = position;
                holder.loaded = true;

                viewCache[position % viewCache.length] = row;

            }
        }
        return row;
    }

    @Override
    public final void notifyDataSetChanged() {
        // Without clearing, a slot whose row is marked loaded for the same position would keep
        // showing the old file after the list changes.
        for (int i = 0; i < CACHE_SIZE; i++)
            viewCache[i] = null;
        super.notifyDataSetChanged();
    }
}
