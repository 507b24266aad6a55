/*
 * Renders symbology previews with names for list and grid views in two modes. Mode 0 takes
 * ConditionalSymbology items and resolves each id through the factory to a symbology and then to
 * its style; mode 1 takes SymbologyEntry items whose symbology is already resolved and looks up
 * only the style. getView inflates a fresh row each time, copies a placeholder bitmap and lets the
 * ListCache renderer draw the style onto that copy before setting the name. getItem and getItemId
 * return null and 0, so callers handling clicks must index their own list by position.
 */
package app.symbology;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.ListCache;

import es.vellanor.ita.crtcyl.client.map.style.LineStyle;
import es.vellanor.ita.crtcyl.client.map.style.MarkStyle;
import es.vellanor.ita.crtcyl.client.map.style.PolygonStyle;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactory;
import es.vellanor.ita.crtcyl.core.model.style.ConditionalSymbology;
import es.vellanor.ita.crtcyl.core.model.style.Style2D;
import es.vellanor.ita.crtcyl.core.model.style.Symbology;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import map.style.StyleValue;

public final class SymbologyAdapter extends BaseAdapter {

    /**
     * Chosen by the constructor used, and it decides both the row layout and the item type getView
     * casts to.
     */
    public final int mode; // 0: show, 1: chooser

    public final Context context;
    public final SymbologyFactory factory;
    /**
     * Stored by reference, so later changes to the caller's list show up on the next redraw.
     */
    public final List items;
    public final Bitmap placeholder;
    /**
     * Draws polygon, line, mark and style-value previews onto the bitmaps handed to it.
     */
    public final ListCache renderer;

    //Show
    public SymbologyAdapter(Activity activity, SymbologyFactory factory, ArrayList items) {
        this.mode = 0;
        this.context = activity;
        this.items = items;
        this.factory = factory;
        this.renderer = new ListCache(this.context, 4, 0);
        // Decoded once per adapter; each row draws on a mutable copy, so the shared placeholder is
        // never painted on.
        this.placeholder = (BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_symbology_placeholder2));
    }

    //Chooser
    public SymbologyAdapter(Context context, CrtdrdMapFragment mapFragment, ArrayList items) {
        this.mode = 1;
        this.context = context;
        this.items = items;
        this.renderer = new ListCache(this.context, 4, 0);
        this.factory = mapFragment.symbologyFactory;
        this.placeholder = (BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_symbology_placeholder2));
    }

    @Override
    public int getCount() {
        // Both modes count the same way, returning 0 for a null list.
        switch (mode) {
            case 0:
                return this.items != null ? this.items.size() : 0;
            default:
                return this.items != null ? this.items.size() : 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // inflate a new item view with the symbology preview and its name
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new view and ignores convertView, so no recycled row can carry a
        // previous preview.
        switch (mode) {
            case 0: {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View vi = inflater.inflate(R.layout.symbologyshow_item, parent, false);

                //now just get all the references using findViewById()
                ImageView simbologyImage = (ImageView) vi.findViewById(R.id.dialog_symbologyshow_image);
                TextView simbologyTitle = (TextView) vi.findViewById(R.id.dialog_symbologyshow_text);

                // A list holding any other type fails here with ClassCastException.
                ConditionalSymbology simbology = (ConditionalSymbology) this.items.get(position);

                Bitmap image = null;

                // A null item yields an empty row; a symbology or style that cannot be resolved
                // still gets its name but keeps the layout's default image.
                if (simbology != null) {
                    Symbology sim = factory.getSymbology(simbology.getId());
                    if (sim != null) {
                        Style2D style = factory.getStyle(sim.getId());
                        if (style != null) {
                            // The copy made here is the canvas for whichever branch runs,
                            // including the StyleValue branch, which draws onto it without making
                            // another.
                            image = placeholder.copy(Bitmap.Config.ARGB_8888, true);
                            if (style instanceof PolygonStyle) {
                                PolygonStyle ps = (PolygonStyle) style;
                                image = placeholder.copy(Bitmap.Config.ARGB_8888, true);
                                renderer.drawPolygon(image, ps);
                            } else if (style instanceof LineStyle) {
                                LineStyle ls = (LineStyle) style;
                                image = placeholder.copy(Bitmap.Config.ARGB_8888, true);
                                renderer.drawLine(image, ls);
                            } else if (style instanceof MarkStyle) {
                                MarkStyle ms = (MarkStyle) style;
                                // A mark with an image URL uses the icon file under the "symbol"
                                // path as it is when that file exists; otherwise, as with no URL,
                                // the mark is drawn onto the other placeholder,
                                // ic_symbology_placeholder.
                                if (ms.getImageURL() != null) {
                                    String iconPath = FileUtils2.buildFilePath(ms.getImageURL(), "symbol");
                                    File file = new File(iconPath);
                                    if (file.exists()) {
                                        image = BitmapFactory.decodeFile(iconPath);
                                    } else {
                                        image = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_symbology_placeholder).copy(Bitmap.Config.ARGB_8888, true);
                                        renderer.drawMark(image, ms);
                                    }
                                } else {
                                    image = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_symbology_placeholder).copy(Bitmap.Config.ARGB_8888, true);
                                    renderer.drawMark(image, ms);
                                }
                            } else if (style instanceof StyleValue) {
                                StyleValue sv = (StyleValue) style;
                                renderer.drawStyleValue(image, sv);
                            }
                            simbologyImage.setImageBitmap(image);
                        }
                    }
                    simbologyTitle.setText(simbology.getName());
                }

                return vi;

            }
            default: {

                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View vi = inflater.inflate(R.layout.symbologychooser_item, parent, false);

                //now just get all the references using findViewById()
                ImageView simbologyImage = (ImageView) vi.findViewById(R.id.dialog_symbologychooser_image);
                TextView simbologyTitle = (TextView) vi.findViewById(R.id.dialog_symbologychooser_text);

                // Here the symbology is already attached to the entry, so only its style is looked
                // up.
                SymbologyEntry simbology = (SymbologyEntry) this.items.get(position);

                Bitmap image = null;

                if ((simbology != null) && (simbology.symbology != null)) {
                    // A null or unrecognised style matches no branch, and the row shows the plain
                    // placeholder copy.
                    Style2D style = factory.getStyle(simbology.symbology.getId());
                    image = placeholder.copy(Bitmap.Config.ARGB_8888, true);
                    if (style instanceof PolygonStyle) {
                        PolygonStyle ps = (PolygonStyle) style;
                        image = placeholder.copy(Bitmap.Config.ARGB_8888, true);
                        renderer.drawPolygon(image, ps);
                    } else if (style instanceof LineStyle) {
                        LineStyle ls = (LineStyle) style;
                        image = placeholder.copy(Bitmap.Config.ARGB_8888, true);
                        renderer.drawLine(image, ls);
                    } else if (style instanceof MarkStyle) {
                        MarkStyle ms = (MarkStyle) style;
                        image = placeholder.copy(Bitmap.Config.ARGB_8888, true);
                        renderer.drawMark(image, ms);
                    } else if (style instanceof StyleValue) {
                        StyleValue sv = (StyleValue) style;
                        image = placeholder.copy(Bitmap.Config.ARGB_8888, true);
                        renderer.drawStyleValue(image, sv);
                    }
                    simbologyImage.setImageBitmap(image);
                    simbologyTitle.setText(simbology.symbology.getName());
                }

                return vi;
            }
        }
    }
}
