/*
 * Builds the rows of a layer table-of-contents list: one row per entry in the supplied layer list,
 * followed by one extra row of action buttons. getView picks the row type by position and hands
 * layer rows to createLayerView. createLayerView chooses a layout by the layer's runtime type
 * (linked vectorial, vectorial, raster, aggregated, or any other), fills it from the layer's
 * flags, and attaches listener objects that get this adapter, the layer and an integer code.
 * Vectorial rows get a thumbnail from getLayerSymbolBitmap, which resolves the layer's symbology
 * through the shared factory and paints it with the ListCache painter. Aggregated layers recurse,
 * nesting their children's rows inside the group's second row. While layersLoaded is false, every
 * getView call starts a connection check over the whole layer list.
 */
package app.imports;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import app.cache.ListCache;
import app.geo.tree.ClickHandler;
import app.geom.GeometryUtils;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.listeners.ModeTask;
import app.map.markers.MarkerIcons;
import app.op.AsyncTask2;
import app.task2.CheckConnectionTask;

import es.vellanor.ita.crtcyl.client.map.style.LineStyle;
import es.vellanor.ita.crtcyl.client.map.style.MarkStyle;
import es.vellanor.ita.crtcyl.client.map.style.PolygonStyle;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactory;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactoryImpl;
import es.vellanor.ita.crtcyl.core.model.AggregatedLayer;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.core.model.style.Style2D;
import es.vellanor.ita.crtcyl.core.model.style.Symbology;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import es.vellanor.ita.crtdrd.photos.model.LinkVectorialLayer;

import map.style.StyleValue;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ArrayAdapter para la tabla de contenidos (ListView) de capas
 *
 */
@SuppressWarnings("rawtypes")
public final class TocAdapter extends ArrayAdapter {

    /**
     * Shared logger; in this class it only reports layers whose symbology could not be turned into
     * a bitmap, and the row is still built.
     */
    public static final Log LOG = LogFactory.getLog(TocAdapter.class);

    /**
     * Read by getView on every call; while it stays false, each call launches a new ModeTask and
     * CheckConnectionTask pair. This class only reads it, and it is public so other code can
     * change it.
     */
    public boolean layersLoaded = false;
    /**
     * Activity used for resources, colours, the inflater service and as the adapter context passed
     * to super.
     */
    public final MapActivity context;
    public final SymbologyFactory symbologyFactory;
    /**
     * Painter created once in the constructor with the arguments 4 and 0 and reused for every row;
     * it draws polygon, line and mark styles onto mutable placeholder bitmaps.
     */
    public final ListCache symbologyPainter;
    /**
     * The same list given to the ArrayAdapter super constructor; getView indexes into it and
     * getCount reports its size plus one.
     */
    public final List layers;
    /**
     * Holds activeLayer, whose id is compared case-insensitively with each row's layer id to pick
     * the highlighted row.
     */
    public final LayerTocController tocState;
    /**
     * Gives access to googleMap, read for the current camera zoom, and to the resources used by
     * MarkerIcons.
     */
    public final CrtdrdMapFragment mapFragment;

    /**
     * Passes toc_drawer_list_otheritem to super as the default row resource, though getView never
     * lets ArrayAdapter inflate rows and always builds its own views. The painter is built here so
     * every row shares one instance.
     */
    public TocAdapter(MapActivity context, LayerTocController tocState, List layers, CrtdrdMapFragment mapFragment, SymbologyFactoryImpl symbologyFactory) {
        super(context, R.layout.toc_drawer_list_otheritem, layers);
        this.context = context;
        this.layers = layers;
        this.tocState = tocState;
        this.mapFragment = mapFragment;
        this.symbologyFactory = symbologyFactory;
        this.symbologyPainter = new ListCache(this.context, 4, 0);

    }

    /**
     * Shows the expand icon and hides the child container with GONE so it takes no space. Either
     * argument may be null and is then skipped, so a caller can pass a view its layout lacks.
     */
    public final void setCollapsed(ImageView expandDblButton, ViewGroup childLayout) {
        if (expandDblButton != null) {
            expandDblButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_expand));
        }
        if (childLayout != null) {
            childLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of setCollapsed: shows the collapse icon and makes the child container VISIBLE; null
     * arguments are skipped in the same way.
     */
    public final void setExpanded(ImageView expandDblButton, ViewGroup childLayout) {
        if (expandDblButton != null) {
            expandDblButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_collapse));
        }
        if (childLayout != null) {
            childLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null for a null layer, a null symbId, any non-vectorial layer, a symbology id the
     * factory cannot resolve, a style of none of the four handled types, or a StyleValue whose
     * icon id is 0. Each branch that paints starts from a new bitmap, so callers own the result.
     * The instanceof checks run in a fixed order and the first match wins.
     */
    public final Bitmap getLayerSymbolBitmap(Layer layer) {
        // check layer y layer symbId
        if (layer == null || layer.getSymbId() == null) return null;
        // solo para capas vectoriales
        if (!(layer instanceof VectorialLayer)) return null;
        // The style is looked up with the symbology's own id, not with the layer's symbId, so the
        // two ids are allowed to differ.
        Style2D style;
        // icono de symbologia
        Bitmap symbolIcon = null;
        //
        String symbId = layer.getSymbId();
        // Symbology
        Symbology symb = symbologyFactory.getSymbology(symbId);
        // A null symbology leaves symbolIcon null, and createLayerView then hides the thumbnail
        // and logs an error.
        if (symb != null) {
            style = symbologyFactory.getStyle(symb.getId());
            if (style instanceof PolygonStyle) {
                // The placeholder is decoded afresh on each call and copied as a mutable ARGB_8888
                // bitmap, because a bitmap decoded from a resource is immutable by default and the
                // painter has to draw into it; the copy is what is returned.
                PolygonStyle pStyle = (PolygonStyle) style;
                // Bitmap reutilizable
                symbolIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_symbology_placeholder).copy(Bitmap.Config.ARGB_8888, true);
                // pintar estilo de polígono
                symbologyPainter.drawPolygon(symbolIcon, pStyle);
            } else if (style instanceof LineStyle) {
                // Same mutable placeholder copy as the polygon case, painted with the line style
                // instead.
                LineStyle lStyle = (LineStyle) style;
                // Bitmap reutilizable
                symbolIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_symbology_placeholder).copy(Bitmap.Config.ARGB_8888, true);
                // pintar estilo de linea
                symbologyPainter.drawLine(symbolIcon, lStyle);
            } else if (style instanceof MarkStyle) {
                // Mark styles prefer a local image: when imageURL maps to an existing file, that
                // file is decoded and returned at once, skipping the painter. With no URL or no
                // file, the mark is painted by createMarkBitmap instead.
                MarkStyle mStyle = (MarkStyle) style;
                // comprobar si el estilo tiene icono
                String imageURL = mStyle.getImageURL();
                if (imageURL != null) {
                    // The local path comes from FileUtils2.buildFilePath with "symbol" as the
                    // second argument, and its existence is checked before any decoding is tried.
                    String symbolFilePath = FileUtils2.buildFilePath(imageURL, "symbol");
                    boolean fileExists = new File(symbolFilePath).exists();
                    if (fileExists) {
                        // mostrar el icono como simbologia
                        Bitmap iconfromPath = BitmapFactory.decodeFile(symbolFilePath);
                        // BitmapFactory.decodeFile returns null when the file cannot be decoded,
                        // so this early return may be null even though the file exists.
                        return iconfromPath;
                    }
                }
                // Pintar un simbolo del estilo de marca como symbologia
                symbolIcon = createMarkBitmap(mStyle);
            } else if (style instanceof StyleValue) {
                // The style's value is unboxed as an Integer icon id, so a null value throws
                // NullPointerException and a value of another type throws ClassCastException. The
                // size is narrowed to float before drawing.
                StyleValue styleValue = (StyleValue) style;
                // A new MarkerIcons is built on every call from the map fragment's resources.
                MarkerIcons markerIcons = new MarkerIcons(mapFragment.getResources());
                // marca
                int iconId = (Integer) styleValue.value;
                // Size only affects the unscaled marker; the returned bitmap is always brought to
                // 32 by 32 by scaleToDensity.
                float size = Double.valueOf(styleValue.size).floatValue();
                // no pintamos si iconId = 0
                if (iconId != 0) {
                    // The marker is drawn at the style's size, then scaled to density at 32 by 32.
                    // The unscaled bitmap is recycled right away because only the scaled one is
                    // returned.
                    Bitmap iconbitmap = markerIcons.createMarkerBitmap(iconId, size);
                    symbolIcon = markerIcons.scaleToDensity(iconbitmap, 32, 32);
                    iconbitmap.recycle();
                }
            }
        }
        // Stays null when the style matched no branch or the StyleValue icon id was 0.
        return symbolIcon;
    }

    /**
     * Also serves as the fallback for mark styles in getLayerSymbolBitmap. It paints on a fresh
     * mutable copy of the placeholder, so each caller gets its own bitmap.
     */
    public final Bitmap createMarkBitmap(MarkStyle mStyle) {
        Bitmap symbolIcon;
        // Bitmap reutilizable
        symbolIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_symbology_placeholder).copy(Bitmap.Config.ARGB_8888, true);
        // pintar estilo de marca
        symbologyPainter.drawMark(symbolIcon, mStyle);
        // Returns the painted copy; the decoded placeholder it was copied from is not kept.
        return symbolIcon;
    }

    /**
     * Crea la vista de capa, configura su estado inicial y establece los
     * listeners necesarios para responder a las acciones que se puedan realizar
     * sobre esta.
     *
     * @param layer    capa o grupo de capas (AggregatedLayer)
     * @param inflater layoutInflater
     * @param parent   view padre
     * @return vista de capa configurada
     */
    public final View createLayerView(final Layer layer, LayoutInflater inflater, ViewGroup parent) {

        // Any null argument yields null. The aggregated branch relies on this, skipping null
        // children instead of adding them.
        if (layer == null || inflater == null || parent == null) {
            return null;
        }

        // Each branch below assigns entityView, row1Layout and zoom before use; row2Layout and
        // entity stay unset in the branches that do not need them.
        View entityView;
        LinearLayout row1Layout;
        ViewGroup row2Layout;
        VectorialLayer entity;
        float zoom;

        // inicializar vista vacía
        if (layer.isShowOnTOC() == false) {
            // A layer hidden from the table of contents still gets a view: an empty, disabled,
            // GONE LinearLayout, so its list position or group slot stays filled but nothing
            // shows.
            LinearLayout ll = new LinearLayout(this.context);
            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setSelected(false);
            ll.setEnabled(false);
            ll.setVisibility(View.GONE);
            return ll;
        }
        // En función del tipo (Vectorial, Raster, Agregada, etc.) cargar un layout
        // u otro y rellenarlo
        if (layer instanceof LinkVectorialLayer) {

            // This check must come before the VectorialLayer one. LinkVectorialLayer is assignable
            // to VectorialLayer (see entity below), so swapping the order would send linked layers
            // to the generic vectorial layout and listeners.
            LinkVectorialLayer linkVecLayer = (LinkVectorialLayer) layer;
            entity = linkVecLayer;
            entityView = inflater.inflate(R.layout.toc_drawer_list_linkedphotoitem, parent, false);
            // zoom del mapa, para mostrar capa en negro/gris
            zoom = -1;
            // With no map the zoom stays -1, and that value is what containsValue is tested
            // against for the greying step below.
            GoogleMap map = mapFragment.googleMap;
            if (map != null)
                zoom = map.getCameraPosition().zoom;

            // obtener los elementos de UI
            CheckBox checkVisibility;
            ImageView symbology;
            TextView layerName, layerInfo;
            ImageView labelsIcon, asListIcon, editIcon, recycleIcon, deleteIcon, expandDblButton,
                    sanitizeIcon, filterIcon, zoomIcon;

            // row1
            LinearLayout layerLayoutName;
            // The layout must declare row2 as a GridLayout, or this cast throws ClassCastException
            // when the row is built.
            row1Layout = ((LinearLayout) entityView.findViewById(R.id.toc_vectorialitem_layout_row1));
            // row2
            row2Layout = (GridLayout) entityView.findViewById(R.id.toc_vectorialitem_layout_row2);

            checkVisibility = ((CheckBox) entityView.findViewById(R.id.toc_vectorialitem_check));
            symbology = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_symbology);
            layerLayoutName = (LinearLayout) entityView.findViewById(R.id.toc_vectorialitem_layername_layout);
            layerName = (TextView) entityView.findViewById(R.id.toc_vectorialitem_layername);
            layerInfo = (TextView) entityView.findViewById(R.id.toc_vectorialitem_layerinfo);

            labelsIcon = ((ImageView) entityView.findViewById(R.id.toc_vectorialitem_layerlabels));
            asListIcon = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_layeraslist);
            zoomIcon = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_zoomvisibles);
            editIcon = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_layeredit);
            sanitizeIcon = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_layersanitize);
            recycleIcon = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_layerrecycle);
            deleteIcon = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_layerdelete);
            filterIcon = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_layerfilter);
            expandDblButton = ((ImageView) entityView.findViewById(R.id.toc_vectorialitem_layerexpand));

            // The checkbox first mirrors isVisible; a disconnected layer then overrides it to
            // unchecked and disabled whatever its visibility flag says.
            checkVisibility.setChecked(entity.isVisible());

            // capa desconectada
            if (!entity.isConnected()) {
                // texto en rojo y checkbox desactivado
                layerName.setTextColor(Color.RED);
                layerInfo.setTextColor(Color.RED);
                checkVisibility.setEnabled(false);
                checkVisibility.setChecked(false);
            }

            // symbologia de la capa
            Bitmap symbolIcon = getLayerSymbolBitmap(linkVecLayer);
            // A missing thumbnail is logged and its view hidden, so the layer name shifts over
            // instead of leaving an empty slot.
            if (symbolIcon != null) {
                symbology.setImageBitmap(symbolIcon);
                symbology.setVisibility(View.VISIBLE);
            } else {
                String msg = "la simbología de la capa " + linkVecLayer.getId() + " es nula";
                LOG.error(msg);
                symbology.setVisibility(View.GONE);
            }
            //
            layerName.setText(entity.getName());
            //
            if (entity.getDescripcion() != null) {
                layerInfo.setText(entity.getDescripcion());
                layerInfo.setVisibility(View.VISIBLE);
            } else {
                layerInfo.setVisibility(View.GONE);
            }
            //
            if (!GeometryUtils.containsValue(entity.getRange(), zoom)) {
                layerName.setTextColor(Color.parseColor("#555555"));
                layerInfo.setTextColor(Color.parseColor("#555555"));
            }
            //
            labelsIcon.setVisibility(View.VISIBLE);
            // Comprobar si es para mostrar u ocultar etiquetas
            if (entity.isLabels()) {
                // Only the active state is set here; otherwise the icon keeps whatever drawable
                // the layout defines.
                labelsIcon.setImageResource(R.drawable.ic_action_labels_active);
            }
            // Comprobar si se puede editar la entidad y mostrarlo
            if (entity.isEnabled() && tocState.activeLayer != null) {
                // poner de color azul la familia activa
                if (tocState.activeLayer.getId().equalsIgnoreCase(entity.getId())) {
                    // Highlighting happens only when the layer is enabled and some layer is
                    // active. The ids are compared ignoring case, so "Roads" and "roads" both
                    // count as active. Otherwise the background keeps the layout's default.
                    layerLayoutName.setBackgroundColor(context.getResources().getColor(android.R.color.holo_blue_dark));
                    layerName.setTypeface(null, Typeface.BOLD);
                } else {
                    layerLayoutName.setBackgroundColor(context.getResources().getColor(android.R.color.black));
                    layerName.setTypeface(null, Typeface.NORMAL);
                }
            }
            //
            if (entity.isSearchable()) {
                asListIcon.setVisibility(View.VISIBLE);
                filterIcon.setVisibility(View.VISIBLE);

                // The filter icon turns active only for a non-null query that is not blank after
                // trimming; a query of "   " leaves the default icon.
                if (entity.getDefinitionQuery() != null && !"".equalsIgnoreCase(entity.getDefinitionQuery().trim())) {
                    filterIcon.setImageResource(R.drawable.ic_action_filter_active);
                }

            } else {
                asListIcon.setVisibility(View.GONE);
                filterIcon.setVisibility(View.GONE);
            }
            //
            if (entity.isCanZoomVisibles()) {
                zoomIcon.setVisibility(View.VISIBLE);
            } else {
                zoomIcon.setVisibility(View.GONE);
            }
            //
            if (entity.isCanSanitize()) {
                sanitizeIcon.setVisibility(View.VISIBLE);
            } else {
                sanitizeIcon.setVisibility(View.GONE);
            }
            //
            if (entity.isCanDeleteAll()) {
                recycleIcon.setVisibility(View.VISIBLE);
            } else {
                recycleIcon.setVisibility(View.GONE);
            }
            //
            if (entity.isLayerRemovable()) {
                deleteIcon.setVisibility(View.VISIBLE);
            } else {
                deleteIcon.setVisibility(View.GONE);
            }
            // Comprobar si se puede editar la entidad y mostrarlo
            if (entity.isLayerEditable()) {
                editIcon.setVisibility(View.VISIBLE);
            } else {
                editIcon.setVisibility(View.GONE);
            }
            // botón de expansión de la capa
            expandDblButton.setVisibility(View.VISIBLE);

            // listeners
            checkVisibility.setOnClickListener(new DialogActionListener(this, linkVecLayer, checkVisibility, 4));

            // LayerMenuListener codes 0 to 9 are each used once across this row: 7 row, 8 labels,
            // 9 list, 0 filter, 1 zoom, 2 edit, 3 sanitize, 4 recycle, 5 delete, 6 symbology. Long
            // press uses LayerLongClickListener with 1 on the row and 0 on the symbology.
            row1Layout.setOnClickListener(new LayerMenuListener(this, linkVecLayer, 7));
            row1Layout.setOnLongClickListener(new LayerLongClickListener(this, linkVecLayer, 1));
            // Unlike aggregated rows, no initial setExpanded or setCollapsed is applied, so row2
            // starts in whatever visibility the layout declares.
            expandDblButton.setOnClickListener(new ExpandCollapseListener(this, expandDblButton, row2Layout, 2));

            labelsIcon.setOnClickListener(new LayerMenuListener(this, linkVecLayer, 8));
            // Every action icon gets a TagToastListener for long press, separate from its click
            // action.
            labelsIcon.setOnLongClickListener(new TagToastListener());

            asListIcon.setOnClickListener(new LayerMenuListener(this, linkVecLayer, 9));
            asListIcon.setOnLongClickListener(new TagToastListener());

            filterIcon.setOnClickListener(new LayerMenuListener(this, linkVecLayer, 0));
            filterIcon.setOnLongClickListener(new TagToastListener());

            zoomIcon.setOnClickListener(new LayerMenuListener(this, linkVecLayer, 1));
            zoomIcon.setOnLongClickListener(new TagToastListener());

            editIcon.setOnClickListener(new LayerMenuListener(this, linkVecLayer, 2));
            editIcon.setOnLongClickListener(new TagToastListener());

            sanitizeIcon.setOnClickListener(new LayerMenuListener(this, linkVecLayer, 3));
            sanitizeIcon.setOnLongClickListener(new TagToastListener());

            recycleIcon.setOnClickListener(new LayerMenuListener(this, linkVecLayer, 4));
            recycleIcon.setOnLongClickListener(new TagToastListener());

            deleteIcon.setOnClickListener(new LayerMenuListener(this, linkVecLayer, 5));
            deleteIcon.setOnLongClickListener(new TagToastListener());

            symbology.setOnClickListener(new LayerMenuListener(this, linkVecLayer, 6));
            symbology.setOnLongClickListener(new LayerLongClickListener(this, linkVecLayer, 0));

        } else if (layer instanceof VectorialLayer) {

            // Plain vectorial layers use their own layout, which adds export, import, up and down
            // icons to the linked-layer set.
            VectorialLayer vecLayer = (VectorialLayer) layer;
            entity = vecLayer;
            entityView = inflater.inflate(R.layout.toc_drawer_list_vectorialitem, parent, false);
            // zoom del mapa, para mostrar capa en negro/gris
            zoom = -1;
            GoogleMap map = mapFragment.googleMap;
            if (map != null)
                zoom = map.getCameraPosition().zoom;

            // obtener los elementos de UI
            CheckBox checkVisibility;
            ImageView symbology, zoomIcon, exportIcon, importIcon, editIcon, recycleIcon, deleteIcon, filterIcon, labelsIcon, asListIcon, expandDblButton, sanitizeIcon, upIcon, downIcon;
            TextView layerName, layerInfo;
            LinearLayout layerLayoutName;

            // row1 y row2
            row1Layout = ((LinearLayout) entityView.findViewById(R.id.toc_vectorialitem_layout_row1));
            // As in the linked branch, row2 must be a GridLayout in this layout or the cast fails.
            row2Layout = (GridLayout) entityView.findViewById(R.id.toc_vectorialitem_layout_row2);
            checkVisibility = ((CheckBox) entityView.findViewById(R.id.toc_vectorialitem_check));
            symbology = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_symbology);
            layerLayoutName = (LinearLayout) entityView.findViewById(R.id.toc_vectorialitem_layername_layout);
            layerName = (TextView) entityView.findViewById(R.id.toc_vectorialitem_layername);
            layerInfo = (TextView) entityView.findViewById(R.id.toc_vectorialitem_layerinfo);
            labelsIcon = ((ImageView) entityView.findViewById(R.id.toc_vectorialitem_layerlabels));
            asListIcon = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_layeraslist);
            zoomIcon = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_zoomvisibles);
            exportIcon = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_layershare);
            importIcon = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_layerimport);
            editIcon = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_layeredit);
            sanitizeIcon = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_layersanitize);
            recycleIcon = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_layerrecycle);
            deleteIcon = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_layerdelete);
            filterIcon = (ImageView) entityView.findViewById(R.id.toc_vectorialitem_layerfilter);
            upIcon = ((ImageView) entityView.findViewById(R.id.toc_vectorialitem_upentity));
            downIcon = ((ImageView) entityView.findViewById(R.id.toc_vectorialitem_downentity));
            expandDblButton = ((ImageView) entityView.findViewById(R.id.toc_vectorialitem_layerexpand));

            // Same checkbox rule as the linked branch: disconnection forces it unchecked and
            // disabled.
            checkVisibility.setChecked(entity.isVisible());

            // capa desconectada
            if (!entity.isConnected()) {
                // texto en rojo y checkbox desactivado
                layerName.setTextColor(Color.RED);
                layerInfo.setTextColor(Color.RED);
                checkVisibility.setEnabled(false);
                checkVisibility.setChecked(false);
            }

            // symbologia de la capa
            Bitmap symbolIcon = getLayerSymbolBitmap(vecLayer);
            if (symbolIcon != null) {
                symbology.setImageBitmap(symbolIcon);
                symbology.setVisibility(View.VISIBLE);
            } else {
                String msg = "la simbología de la capa " + vecLayer.getId() + " es nula";
                LOG.error(msg);
                symbology.setVisibility(View.GONE);
            }
            //
            layerName.setText(entity.getName());
            //
            if (entity.getDescripcion() != null) {
                layerInfo.setText(entity.getDescripcion());
                layerInfo.setVisibility(View.VISIBLE);
            } else {
                layerInfo.setVisibility(View.GONE);
            }
            //
            if (!GeometryUtils.containsValue(entity.getRange(), zoom)) {
                layerName.setTextColor(Color.parseColor("#555555"));
                layerInfo.setTextColor(Color.parseColor("#555555"));
            }
            //
            labelsIcon.setVisibility(View.VISIBLE);
            // Comprobar si es para mostrar u ocultar etiquetas
            if (entity.isLabels()) {
                labelsIcon.setImageResource(R.drawable.ic_action_labels_active);
            }

            // Comprobar si se puede editar la entidad y mostrarlo
            if (entity.isEnabled() && tocState.activeLayer != null) {
                // poner de color azul la familia activa
                if (tocState.activeLayer.getId().equalsIgnoreCase(entity.getId())) {
                    // Highlight rule matches the linked branch: enabled, an active layer present,
                    // ids equal ignoring case.
                    layerLayoutName.setBackgroundColor(this.context.getResources().getColor(android.R.color.holo_blue_dark));
                    layerName.setTypeface(null, Typeface.BOLD);
                } else {
                    layerLayoutName.setBackgroundColor(this.context.getResources().getColor(android.R.color.black));
                    layerName.setTypeface(null, Typeface.NORMAL);
                }
            }
            //
            if (entity.isSearchable()) {
                asListIcon.setVisibility(View.VISIBLE);
                filterIcon.setVisibility(View.VISIBLE);

                // Blank or null definition queries keep the inactive filter icon.
                if (entity.getDefinitionQuery() != null && !"".equalsIgnoreCase(entity.getDefinitionQuery().trim())) {
                    filterIcon.setImageResource(R.drawable.ic_action_filter_active);
                }

            } else {
                asListIcon.setVisibility(View.GONE);
                filterIcon.setVisibility(View.GONE);
            }
            //
            if (entity.isCanZoomVisibles()) {
                zoomIcon.setVisibility(View.VISIBLE);
            } else {
                zoomIcon.setVisibility(View.GONE);
            }
            //
            if (entity.isExportable()) {
                // Export visibility follows isExportable.
                exportIcon.setVisibility(View.VISIBLE);
            } else {
                exportIcon.setVisibility(View.GONE);
            }
            //
            if (entity.isExportable()) {
                importIcon.setVisibility(View.VISIBLE);
            } else {
                importIcon.setVisibility(View.GONE);
            }
            //
            if (entity.isCanSanitize()) {
                sanitizeIcon.setVisibility(View.VISIBLE);
            } else {
                sanitizeIcon.setVisibility(View.GONE);
            }
            //
            if (entity.isCanDeleteAll()) {
                recycleIcon.setVisibility(View.VISIBLE);
            } else {
                recycleIcon.setVisibility(View.GONE);
            }
            //
            if (entity.isLayerRemovable()) {
                deleteIcon.setVisibility(View.VISIBLE);
            } else {
                deleteIcon.setVisibility(View.GONE);
            }
            // Comprobar si se puede editar la entidad y mostrarlo
            if (entity.isLayerEditable()) {
                editIcon.setVisibility(View.VISIBLE);
            } else {
                editIcon.setVisibility(View.GONE);
            }
            // botón de expansión de la capa
            expandDblButton.setVisibility(View.VISIBLE);

            // Reorder arrows are shown for every vectorial row, with no flag gating them.
            upIcon.setVisibility(View.VISIBLE);
            downIcon.setVisibility(View.VISIBLE);

            // listeners
            checkVisibility.setOnClickListener(new DialogActionListener(this, vecLayer, checkVisibility, 0));

            // VectorialLayerMenuListener codes 0 to 13 are each used once in this row, from 0 on
            // the row through 12 on the down arrow and 13 on the symbology.
            // VectorialLayerLongListener uses 0 on the row and 1 on the symbology.
            row1Layout.setOnClickListener(new VectorialLayerMenuListener(this, vecLayer, 0));
            row1Layout.setOnLongClickListener(new VectorialLayerLongListener(this, vecLayer, 0));

            // ExpandCollapseListener codes are 0 here, 1 for raster rows and 2 for linked rows;
            // vectorial rows also get no initial expand state.
            expandDblButton.setOnClickListener(new ExpandCollapseListener(this, expandDblButton, row2Layout, 0));

            labelsIcon.setOnClickListener(new VectorialLayerMenuListener(this, vecLayer, 1));
            labelsIcon.setOnLongClickListener(new TagToastListener());

            asListIcon.setOnClickListener(new VectorialLayerMenuListener(this, vecLayer, 2));
            asListIcon.setOnLongClickListener(new TagToastListener());

            filterIcon.setOnClickListener(new VectorialLayerMenuListener(this, vecLayer, 3));
            filterIcon.setOnLongClickListener(new TagToastListener());

            zoomIcon.setOnClickListener(new VectorialLayerMenuListener(this, vecLayer, 4));
            zoomIcon.setOnLongClickListener(new TagToastListener());

            exportIcon.setOnClickListener(new VectorialLayerMenuListener(this, vecLayer, 5));
            exportIcon.setOnLongClickListener(new TagToastListener());

            importIcon.setOnClickListener(new VectorialLayerMenuListener(this, vecLayer, 6));
            importIcon.setOnLongClickListener(new TagToastListener());

            editIcon.setOnClickListener(new VectorialLayerMenuListener(this, vecLayer, 7));
            editIcon.setOnLongClickListener(new TagToastListener());

            sanitizeIcon.setOnClickListener(new VectorialLayerMenuListener(this, vecLayer, 8));
            sanitizeIcon.setOnLongClickListener(new TagToastListener());

            recycleIcon.setOnClickListener(new VectorialLayerMenuListener(this, vecLayer, 9));
            recycleIcon.setOnLongClickListener(new TagToastListener());

            deleteIcon.setOnClickListener(new VectorialLayerMenuListener(this, vecLayer, 10));
            deleteIcon.setOnLongClickListener(new TagToastListener());

            upIcon.setOnClickListener(new VectorialLayerMenuListener(this, vecLayer, 11));
            upIcon.setOnLongClickListener(new TagToastListener());

            downIcon.setOnClickListener(new VectorialLayerMenuListener(this, vecLayer, 12));
            downIcon.setOnLongClickListener(new TagToastListener());

            symbology.setOnClickListener(new VectorialLayerMenuListener(this, vecLayer, 13));
            symbology.setOnLongClickListener(new VectorialLayerLongListener(this, vecLayer, 1));

        } else if (layer instanceof RasterLayer) {

            // Raster rows have no thumbnail, labels, filter or sanitize icons; only edit, delete,
            // reorder and expand.
            RasterLayer rasterLayer = (RasterLayer) layer;
            entityView = inflater.inflate(R.layout.toc_drawer_list_rasteritem, parent, false);
            // zoom del mapa, para mostrar capa en negro/gris
            zoom = -1;
            GoogleMap map = mapFragment.googleMap;
            if (map != null)
                zoom = map.getCameraPosition().zoom;

            // obtener los elementos de UI
            CheckBox checkVisibility;
            ImageView upIcon, downIcon, expandDblButton;
            TextView layerName, layerInfo;
            ImageView editIcon, deleteIcon;
            LinearLayout layerLayoutName;

            // row1
            row1Layout = (LinearLayout) entityView.findViewById(R.id.toc_rasteritem_layout_row1);
            // row2
            row2Layout = (GridLayout) entityView.findViewById(R.id.toc_rasteritem_layout_row2);
            checkVisibility = (CheckBox) entityView.findViewById(R.id.toc_rasteritem_check);
            layerLayoutName = (LinearLayout) entityView.findViewById(R.id.toc_rasteritem_layername_layout);
            layerName = (TextView) entityView.findViewById(R.id.toc_rasteritem_layername);
            layerInfo = (TextView) entityView.findViewById(R.id.toc_rasteritem_layerinfo);

            editIcon = (ImageView) entityView.findViewById(R.id.toc_rasteritem_layeredit);
            deleteIcon = (ImageView) entityView.findViewById(R.id.toc_rasteritem_layerdelete);
            upIcon = (ImageView) entityView.findViewById(R.id.toc_rasteritem_upentity);
            downIcon = (ImageView) entityView.findViewById(R.id.toc_rasteritem_downentity);
            expandDblButton = ((ImageView) entityView.findViewById(R.id.toc_rasteritem_layerexpand));

            // Same override as vectorial rows: disconnection unchecks and disables the checkbox.
            checkVisibility.setChecked(rasterLayer.isVisible());

            // capa desconectada
            if (!rasterLayer.isConnected()) {
                // texto en rojo y checkbox desactivado
                layerName.setTextColor(Color.RED);
                layerInfo.setTextColor(Color.RED);
                checkVisibility.setEnabled(false);
                checkVisibility.setChecked(false);
            }
            //
            layerName.setText(rasterLayer.getName());
            //
            if (rasterLayer.getDescripcion() != null) {
                layerInfo.setText(rasterLayer.getDescripcion());
                layerInfo.setVisibility(View.VISIBLE);
            } else {
                layerInfo.setVisibility(View.GONE);
            }
            //
            if (!GeometryUtils.containsValue(rasterLayer.getRange(), zoom)) {
                layerName.setTextColor(Color.parseColor("#555555"));
                layerInfo.setTextColor(Color.parseColor("#555555"));
            }
            //
            if (rasterLayer.isLayerRemovable()) {
                deleteIcon.setVisibility(View.VISIBLE);
            } else {
                deleteIcon.setVisibility(View.GONE);
            }
            // Comprobar si se puede editar la capa
            if (rasterLayer.isLayerEditable()) {
                editIcon.setVisibility(View.VISIBLE);
            } else {
                editIcon.setVisibility(View.GONE);
            }
            // Icono de expansión
            expandDblButton.setVisibility(View.VISIBLE);
            // Iconos para modificar el orden en la lista
            upIcon.setVisibility(View.VISIBLE);
            downIcon.setVisibility(View.VISIBLE);

            // listeners
            checkVisibility.setOnClickListener(new DialogActionListener(this, rasterLayer, checkVisibility, 1));

            // LayerClickListener codes 0 to 4 are each used once in this row.
            row1Layout.setOnClickListener(new LayerClickListener(this, rasterLayer, 0));
            // LayerLongClickListener2 codes are 0 for raster rows, 1 for aggregated rows and 2 for
            // other rows.
            row1Layout.setOnLongClickListener(new LayerLongClickListener2(this, rasterLayer, 0));

            // Raster rows also rely on the layout for the starting visibility of row2.
            expandDblButton.setOnClickListener(new ExpandCollapseListener(this, expandDblButton, row2Layout, 1));

            editIcon.setOnClickListener(new LayerClickListener(this, rasterLayer, 1));
            editIcon.setOnLongClickListener(new TagToastListener());

            deleteIcon.setOnClickListener(new LayerClickListener(this, rasterLayer, 4));
            deleteIcon.setOnLongClickListener(new TagToastListener());

            upIcon.setOnClickListener(new LayerClickListener(this, rasterLayer, 2));
            upIcon.setOnLongClickListener(new TagToastListener());

            downIcon.setOnClickListener(new LayerClickListener(this, rasterLayer, 3));
            downIcon.setOnLongClickListener(new TagToastListener());

        } else if (layer instanceof AggregatedLayer) {

            // Group rows skip the disconnected check and the red colour; only visibility, name,
            // description, grey range and highlight apply.
            AggregatedLayer aggregatedLayer = (AggregatedLayer) layer;
            entityView = inflater.inflate(R.layout.toc_drawer_list_aggregateditem, parent, false);
            // zoom del mapa, para mostrar capa en negro/gris
            zoom = -1;
            GoogleMap map = mapFragment.googleMap;
            if (map != null)
                zoom = map.getCameraPosition().zoom;

            // obtener los elementos de UI
            CheckBox checkVisibility;
            LinearLayout layerLayoutName;
            TextView layerName, layerInfo;
            ImageView expandDblButton;
            // row1
            row1Layout = (LinearLayout) entityView.findViewById(R.id.toc_aggregateditem_layout_row1);
            // row2
            row2Layout = (LinearLayout) entityView.findViewById(R.id.toc_aggregateditem_layout_row2);
            //
            checkVisibility = (CheckBox) entityView.findViewById(R.id.toc_aggregateditem_check);
            layerLayoutName = (LinearLayout) entityView.findViewById(R.id.toc_aggregateditem_layername_layout);
            layerName = (TextView) entityView.findViewById(R.id.toc_aggregateditem_layername);
            layerInfo = (TextView) entityView.findViewById(R.id.toc_aggregateditem_layerinfo);
            expandDblButton = ((ImageView) entityView.findViewById(R.id.toc_aggregateditem_layerexpand));

            // The checkbox here reflects only the group's own visibility flag, not its children's.
            checkVisibility.setChecked(aggregatedLayer.isVisible());
            //
            layerName.setText(aggregatedLayer.getName());
            //
            if (aggregatedLayer.getDescripcion() != null) {
                layerInfo.setText(aggregatedLayer.getDescripcion());
                layerInfo.setVisibility(View.VISIBLE);
            } else {
                layerInfo.setVisibility(View.GONE);
            }
            //
            if (!GeometryUtils.containsValue(aggregatedLayer.getRange(), zoom)) {
                layerName.setTextColor(Color.parseColor("#555555"));
                layerInfo.setTextColor(Color.parseColor("#555555"));
            }

            // Comprobar si se puede editar la entidad y mostrarlo
            if (aggregatedLayer.isEnabled() && tocState.activeLayer != null) {
                // Same highlight rule as single layers, so a group can be the active layer by id.
                if (tocState.activeLayer.getId().equalsIgnoreCase(aggregatedLayer.getId())) {
                    layerLayoutName.setBackgroundColor(this.context.getResources().getColor(android.R.color.holo_blue_dark));
                    layerName.setTypeface(null, Typeface.BOLD);
                } else {
                    layerLayoutName.setBackgroundColor(this.context.getResources().getColor(android.R.color.black));
                    layerName.setTypeface(null, Typeface.NORMAL);
                }
            }

            // listeners
            checkVisibility.setOnClickListener(new DialogActionListener(this, aggregatedLayer, checkVisibility, 2));

            // ViewClickListener codes are 3 for group rows and 4 for other rows.
            row1Layout.setOnClickListener(new androidx.appcompat.widget.ViewClickListener(3, this, aggregatedLayer));
            row1Layout.setOnLongClickListener(new LayerLongClickListener2(this, aggregatedLayer, 1));

            // The expand button uses ClickHandler rather than ExpandCollapseListener, and it also
            // receives the group layer.
            expandDblButton.setOnClickListener(new ClickHandler(this, expandDblButton, row2Layout, aggregatedLayer, 1));

            // estado inicial
            if (aggregatedLayer.isExpanded()) {
                // The initial state comes from the layer's isExpanded flag, so a group rebuilt by
                // getView reopens as its flag says.
                setExpanded(expandDblButton, row2Layout);
            } else {
                setCollapsed(expandDblButton, row2Layout);
            }
            // Para cada capa del grupo
            List<Layer> childLayers = aggregatedLayer.getLayers();
            // crear la vista y añadirla al grupo
            if (childLayers != null) {
                // Each child goes through createLayerView again, so nested groups recurse to any
                // depth. Children are inflated against the list parent for layout params but added
                // to row2. Given children [vectorial, hidden, null], row2 gets two views, the
                // second one GONE, and the null child is skipped.
                for (Layer childLayer : childLayers) {
                    View childView = createLayerView(childLayer, inflater, parent);
                    if (childView != null) {
                        row2Layout.addView(childView);
                    }
                }
            }

        } else {

            // Catch-all for any other Layer subtype: a single row with no second row, expand
            // button or action icons.
            entityView = inflater.inflate(R.layout.toc_drawer_list_otheritem, parent, false);
            // zoom del mapa, para mostrar capa en negro/gris
            zoom = -1;
            GoogleMap map = mapFragment.googleMap;
            if (map != null)
                zoom = map.getCameraPosition().zoom;

            // obtener los elementos de UI
            CheckBox checkVisibility;
            LinearLayout layerLayoutName;
            TextView layerName, layerInfo;
            // row1
            row1Layout = (LinearLayout) entityView.findViewById(R.id.toc_otheritem_layout_row1);
            //
            checkVisibility = (CheckBox) entityView.findViewById(R.id.toc_otheritem_check);
            layerLayoutName = (LinearLayout) entityView.findViewById(R.id.toc_otheritem_layername_layout);
            layerName = (TextView) entityView.findViewById(R.id.toc_otheritem_layername);
            layerInfo = (TextView) entityView.findViewById(R.id.toc_otheritem_layerinfo);

            // Same checkbox and disconnection rule as the single-layer branches, read straight
            // from the base Layer.
            checkVisibility.setChecked(layer.isVisible());

            // capa desconectada
            if (!layer.isConnected()) {
                // texto en rojo y checkbox desactivado
                layerName.setTextColor(Color.RED);
                layerInfo.setTextColor(Color.RED);
                checkVisibility.setEnabled(false);
                checkVisibility.setChecked(false);
            }
            //
            layerName.setText(layer.getName());
            //
            if (layer.getDescripcion() != null) {
                layerInfo.setText(layer.getDescripcion());
                layerInfo.setVisibility(View.VISIBLE);
            } else {
                layerInfo.setVisibility(View.GONE);
            }
            //
            if (!GeometryUtils.containsValue(layer.getRange(), zoom)) {
                layerName.setTextColor(Color.parseColor("#555555"));
                layerInfo.setTextColor(Color.parseColor("#555555"));
            }

            // Comprobar si se puede editar la entidad y mostrarlo
            if (layer.isEnabled() && tocState.activeLayer != null) {

                // poner de color azul la layer activa
                if (tocState.activeLayer.getId().equalsIgnoreCase(layer.getId())) {
                    layerLayoutName.setBackgroundColor(this.context.getResources().getColor(android.R.color.holo_blue_dark));
                    layerName.setTypeface(null, Typeface.BOLD);
                } else {
                    layerLayoutName.setBackgroundColor(this.context.getResources().getColor(android.R.color.black));
                    layerName.setTypeface(null, Typeface.NORMAL);
                }
            }

            // listeners
            checkVisibility.setOnClickListener(new DialogActionListener(this, layer, checkVisibility, 3));

            row1Layout.setOnClickListener(new androidx.appcompat.widget.ViewClickListener(4, this, layer));
            row1Layout.setOnLongClickListener(new LayerLongClickListener2(this, layer, 2));

        }

        // Null only when an argument was null; hidden layers return the empty GONE view built
        // earlier.
        return entityView;
    }

    /**
     * One extra slot for the action row: 3 layers give a count of 4, with positions 0 to 2 as
     * layers and 3 as the buttons. A null list gives 1.
     */
    @Override
    public final int getCount() {
        // +1 porque tenemos que añadir un elemento más con el botón "añadir capa"
        return (layers != null ? layers.size() : 0) + 1;
    }

    /**
     * convertView is ignored and a new view is built on every call, so no listener or colour from
     * an earlier row can carry over into a reused one.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // contexto para el inflater
        Context con = context;
        // inflater
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // While the flag is false, each getView call, which can mean once per visible row, creates
        // a fresh CheckConnectionTask over the full layer list. It runs it through a ModeTask that
        // holds this adapter.
        if (this.layersLoaded == false) {
            // comprobar acceso al servidor
            AsyncTask modeTask = new ModeTask(this);
            // The connection task gets the application context, not the activity.
            AsyncTask2 connectionTask = new CheckConnectionTask(con.getApplicationContext());
            connectionTask.input = layers;
            // Execution follows AsyncTask.execute, with the connection task passed as the single
            // varargs parameter.
            modeTask.execute(new AsyncTask2[]{connectionTask});
        }

        View resultView;
        // Si la posición es una de las capas
        if (position != layers.size()) {
            // obtener la capa
            Layer layer = (Layer) layers.get(position);
            // crear vista
            resultView = this.createLayerView(layer, inflater, parent);
            // Si la posición es la del botón para añadir una nueva capa u acciones de toc
        } else {
            // inflar el layout que incluye dicho botón
            resultView = inflater.inflate(R.layout.toc_drawer_add_layer, parent, false);
            ImageView addLayer_addButton = (ImageView) resultView.findViewById(R.id.toc_additem_addbutton);
            // MenuClickListener codes are 0, 1 and 2 for the three buttons in order; all three are
            // shown and get the long-press toast.
            addLayer_addButton.setOnClickListener(new MenuClickListener(this, 0));
            addLayer_addButton.setOnLongClickListener(new TagToastListener());
            addLayer_addButton.setVisibility(View.VISIBLE);
            //
            ImageView addLayer_saveButton = (ImageView) resultView.findViewById(R.id.toc_saveTOCitem_savebutton);
            addLayer_saveButton.setOnClickListener(new MenuClickListener(this, 1));
            addLayer_saveButton.setOnLongClickListener(new TagToastListener());
            addLayer_saveButton.setVisibility(View.VISIBLE);
            //
            ImageView addLayer_loadButton = (ImageView) resultView.findViewById(R.id.toc_loadProjecitem_loadbutton);
            addLayer_loadButton.setOnClickListener(new MenuClickListener(this, 2));
            addLayer_loadButton.setOnLongClickListener(new TagToastListener());
            addLayer_loadButton.setVisibility(View.VISIBLE);
        }
        // Devolver la vista
        return resultView;
    }

}
