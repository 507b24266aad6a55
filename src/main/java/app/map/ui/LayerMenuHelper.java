/*
 * Bundles several unrelated helpers in one class whose four untyped fields (target, context,
 * items, extras) take different roles depending on the constructor, with mode recording the
 * choice. In mode 0 it adapts appcompat action-mode callbacks to a framework ActionMode.Callback,
 * caching one wrapper per mode and per menu. In mode 2 it orders a dependency graph, and in modes
 * 10 and 12 it gathers a layer's or table's details into items and shows them in a dialog. In mode
 * 7 it computes the boundary points of line geometries under a node rule; other constructors
 * prepare emoji lookup data, a fragment-animation cancel handler and map-type switching. Methods
 * cast the fields to the types their mode stores, so calling one on a helper built for another
 * mode typically throws ClassCastException.
 */
package app.map.ui;

import app.dialog.FragmentHelpers;
import app.listeners.CancelListener;
import app.listeners.MapActivity;
import app.source.keys.ServiceKeyProvider;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.constraintlayout.core.SolverVariable;
import androidx.core.internal.view.SupportMenu;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.os.CancellationSignal;
import androidx.core.util.Pools;
import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiMetadataEntry;
import androidx.emoji2.text.EmojiTrieNode;
import androidx.emoji2.text.flatbuffer.MetadataList;
import androidx.fragment.app.FragmentViewAnimation;
import androidx.fragment.app.SpecialEffect;

import boundary.CoordinateCounter;
import callbacks.MainThreadCallback;

import com.google.android.gms.maps.GoogleMap;
import com.vividsolutions.jts.algorithm.BoundaryNodeRule;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateArrays;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.util.GeometryExtracter;

import es.vellanor.ita.crtcyl.client.dao.source.RasterLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RepoMBTilesServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RepoRasterLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RepoSpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.SQLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.TMSServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Range;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/* Multi-purpose helper; the meaning of the four state fields depends on {@link #mode}. */
public final class LayerMenuHelper
        implements androidx.appcompat.view.ActionMode.Callback, CancellationSignal.OnCancelListener {
    /**
     * Mode 0: target is the framework callback that receives every forwarded action-mode event,
     * items collects one ActionModeWrapper per appcompat mode, and extras maps each appcompat Menu
     * to its MenuWrapperICS so later callbacks reuse the same wrappers.
     */
    public LayerMenuHelper(
            Context context,
            ActionMode.Callback callback) {
        this.mode = 0;
        this.context = context;
        this.target = callback;
        this.items = new ArrayList<>();
        this.extras = new SimpleArrayMap();
    }

    /**
     * Used in mode 4, where target is the animating view, context its container and items the
     * SpecialEffect. The animation is cleared first, then the container's pending view transition
     * is ended so it can drop the view, and only then is the effect reported complete.
     */
    @Override
    public final void onCancel() {
        View view = (View) this.target;
        view.clearAnimation();
        ((ViewGroup) this.context).endViewTransition(view);
        ((SpecialEffect) this.items).completeSpecialEffect();
    }

    @Override
    public final boolean onPrepareActionMode(
            androidx.appcompat.view.ActionMode actionMode,
            Menu menu) {
        // The framework callback never sees appcompat objects: the mode and menu are swapped for
        // their cached wrappers, so prepare, create, click and destroy all receive the same
        // wrapper instances for one mode.
        return ((ActionMode.Callback) this.target)
                .onPrepareActionMode(
                        this.getOrCreateModeHolder(actionMode),
                        this.getOrCreateMenu(menu));
    }

    public final void clearItems() {
        // Synchronises on target, so this serialises with any other code that locks the same
        // object; in mode 6 target is a plain lock object made by the int constructor.
        synchronized (this.target) {
            FragmentHelpers.requireNullObject(this.items);
        }
    }

    /**
     * extras is the TreeMap from coordinate to counter installed by computeBoundaryPoints. The
     * first sighting of a coordinate creates its counter, so after both endpoints of lines A-B and
     * B-C are counted, A and C hold 1 and B holds 2.
     */
    public final void countCoordinate(Coordinate coordinate) {
        CoordinateCounter counter = (CoordinateCounter) ((Map) this.extras).get(coordinate);
        if (counter == null) {
            counter = new CoordinateCounter();
            ((Map) this.extras).put(coordinate, counter);
        }
        counter.count++;
    }

    @Override
    public final boolean onCreateActionMode(
            androidx.appcompat.view.ActionMode actionMode,
            Menu menu) {
        return ((ActionMode.Callback) this.target)
                .onCreateActionMode(
                        this.getOrCreateModeHolder(actionMode),
                        this.getOrCreateMenu(menu));
    }

    public final Menu getOrCreateMenu(Menu menu) {
        // Lookup uses SimpleArrayMap key equality; a miss builds a wrapper, which requires the
        // menu to be a SupportMenu or the cast fails.
        Menu wrapped = (Menu) ((SimpleArrayMap) this.extras).getOrDefault(menu, null);
        if (wrapped == null) {
            wrapped = new MenuWrapperICS(
                    (Context) this.context,
                    (SupportMenu) menu);
            ((SimpleArrayMap) this.extras).put(menu, wrapped);
        }
        return wrapped;
    }

    public final ActionModeWrapper getOrCreateModeHolder(androidx.appcompat.view.ActionMode actionMode) {
        ArrayList holders = (ArrayList) this.items;
        int size = holders.size();
        // Linear scan matching by identity (==), skipping null slots. Holders are only ever
        // appended here, never removed, so the list grows by one for each distinct appcompat mode
        // seen.
        for (int i = 0; i < size; i++) {
            ActionModeWrapper holder = (ActionModeWrapper) holders.get(i);
            if (holder != null && holder.wrappedMode == actionMode) {
                return holder;
            }
        }
        ActionModeWrapper holder = new ActionModeWrapper(
                (Context) this.context,
                actionMode);
        holders.add(holder);
        return holder;
    }

    /**
     * If no wrapper was cached for this mode yet, one is created just to be passed to the destroy
     * callback.
     */
    @Override
    public final void onDestroyActionMode(androidx.appcompat.view.ActionMode actionMode) {
        ((ActionMode.Callback) this.target)
                .onDestroyActionMode(
                        this.getOrCreateModeHolder(actionMode));
    }

    /* Depth-first visit that appends each node after all of its dependencies. */
    public final void visitDependency(
            Object node,
            ArrayList result,
            HashSet visiting) {
        // A node already in result has all its dependencies placed, so shared dependencies are
        // emitted once.
        if (result.contains(node)) {
            return;
        }
        // Meeting a node that is still on the current recursion path means the path loops back to
        // itself.
        if (visiting.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visiting.add(node);
        // In mode 2 extras maps each node to an ArrayList of the nodes it depends on; a node with
        // no entry is a leaf. Example: A depends on B and B on C, so the visit of A recurses to C
        // first and result becomes C, B, A.
        ArrayList dependencies = (ArrayList) ((SimpleArrayMap) this.extras).getOrDefault(node, null);
        if (dependencies != null) {
            int size = dependencies.size();
            for (int i = 0; i < size; i = i + 1) {
                visitDependency(dependencies.get(i), result, visiting);
            }
        }
        // The node leaves the visiting set before being appended, so a later sibling that also
        // depends on it hits the result check instead of a false cycle report.
        visiting.remove(node);
        result.add(node);
    }

    @Override
    public final boolean onActionItemClicked(androidx.appcompat.view.ActionMode actionMode, MenuItem menuItem) {
        ActionMode.Callback callback;
        ActionModeWrapper modeHolder;
        boolean handled;
        callback = (ActionMode.Callback) this.target;
        modeHolder = this.getOrCreateModeHolder(actionMode);
        // Unlike menus, the clicked item gets a fresh MenuItemWrapperICS on every click rather
        // than a cached one.
        handled = callback.onActionItemClicked(modeHolder,
                new MenuItemWrapperICS((Context) this.context, (SupportMenuItem) menuItem));
        return handled;
    }

    /**
     * Mode 10 shows a layer; every other mode is treated as a table, which covers the mode-12
     * constructor. Both branches build the detail lines into items, fall back to the localised
     * info string when no name was stored as title, and show the lines as a list with a close
     * button.
     */
    public final void showInfoDialog() {
        switch (this.mode) {
            case 10: {
                Context context = (Context) this.context;
                if (context != null && (Layer) this.target != null) {
                    this.buildLayerDetails();
                    // extras holds the title set by the constructor: the layer or table name, or
                    // null when there was no object or no name.
                    if ((String) this.extras == null) {
                        this.extras = context.getString(R.string.info);
                    }
                    List list = (List) this.items;
                    String[] itemArray = (String[]) list.toArray(new String[list.size()]);
                    new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                            .setTitle((String) this.extras)
                            .setItems(itemArray, null)
                            .setPositiveButton(R.string.close, new CancelListener(this, 1))
                            .create()
                            .show();
                }
                return;
            }
            default: {
                Context context = (Context) this.context;
                if (context != null && (Table) this.target != null) {
                    this.buildLayerDetails();
                    if ((String) this.extras == null) {
                        this.extras = context.getString(R.string.info);
                    }
                    List list = (List) this.items;
                    String[] itemArray = (String[]) list.toArray(new String[list.size()]);
                    new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                            .setTitle((String) this.extras)
                            .setItems(itemArray, null)
                            .setPositiveButton(R.string.close, new CancelListener(this, 18))
                            .create()
                            .show();
                }
                return;
            }
        }
    }

    /**
     * Appends one display line per known fact to items, in a fixed order: title, source-specific
     * lines, SRID, then the visibility and label ranges. Lines whose value is null are skipped
     * rather than shown blank.
     */
    public final void buildLayerDetails() {
        String title = null;
        switch (this.mode) {
            case 10: {
                Layer layer = (Layer) this.target;
                if (layer != null) {
                    List details = (List) this.items;
                    String name = layer.getName();
                    String descripcion = layer.getDescripcion();
                    // Name and description are joined with a newline into one entry; when only one
                    // of them exists it alone becomes the entry.
                    if (name != null && descripcion != null) {
                        title = FragmentHelpers.concatStrings(name, "\n", descripcion);
                    } else if (name != null) {
                        title = name;
                    } else if (descripcion != null) {
                        title = descripcion;
                    }
                    if (title != null) {
                        details.add(title);
                    }
                    List<SourceDescriptor> sources = layer.getSources();
                    // Source lines appear only when the sources list is non-empty; getSource
                    // supplies the descriptor that is described.
                    if (sources != null && sources.size() > 0) {
                        SourceDescriptor source = layer.getSource();
                        if (source != null) {
                            String files = "";
                            if (source instanceof RepoSpatiaLiteServiceDescriptor) {
                                RepoSpatiaLiteServiceDescriptor descriptor = (RepoSpatiaLiteServiceDescriptor) source;
                                // Each key returned by ServiceKeyProvider is appended followed by
                                // a newline, producing one multi-line entry. files starts as an
                                // empty string and concatenation never yields null, so this entry
                                // is added even when there are no keys.
                                Iterator iterator = new ServiceKeyProvider(2)
                                        .keysFor(descriptor).iterator();
                                while (iterator.hasNext()) {
                                    files = files + (File) iterator.next() + "\n";
                                }
                                if (files != null) {
                                    details.add(files);
                                }
                                String dataTable = descriptor.getDataTable();
                                if (dataTable != null) {
                                    details.add(((Context) this.context).getString(R.string.table)
                                            + ": "
                                            + dataTable);
                                }
                                String indexTable = descriptor.getIndexTable();
                                if (indexTable != null) {
                                    details.add(((Context) this.context).getString(R.string.index)
                                            + ": "
                                            + indexTable);
                                }
                            } else if (source instanceof SpatiaLiteServiceDescriptor) {
                                SpatiaLiteServiceDescriptor spatiaLiteServiceDescriptor = (SpatiaLiteServiceDescriptor) source;
                                String dbURL = spatiaLiteServiceDescriptor.getDbURL();
                                // The else binds to the inner if, so a null URL adds nothing. A
                                // path starting with "/" is shown as-is; any other is resolved
                                // through FileUtils2.buildFilePath with "data".
                                if (dbURL != null) if (dbURL.startsWith("/"))
                                    details.add(dbURL);
                                else details.add(FileUtils2.buildFilePath(dbURL, "data"));

                                String dataTable1 = spatiaLiteServiceDescriptor.getDataTable();
                                if (dataTable1 != null) {
                                    details.add(((Context) this.context).getString(R.string.table)
                                            + ": "
                                            + dataTable1);
                                }
                                String indexTable1 = spatiaLiteServiceDescriptor.getIndexTable();
                                if (indexTable1 != null) {
                                    details.add(((Context) this.context).getString(R.string.index)
                                            + ": "
                                            + indexTable1);
                                }
                            } else if (source instanceof RepoRasterLiteServiceDescriptor) {
                                // The repository raster descriptor is assignable to
                                // RasterLiteServiceDescriptor, so this branch must stay before the
                                // plain RasterLite test or it could never be reached.
                                RasterLiteServiceDescriptor serviceDescriptor = (RepoRasterLiteServiceDescriptor) source;
                                Iterator iterator = new ServiceKeyProvider(1)
                                        .keysFor(serviceDescriptor).iterator();
                                while (iterator.hasNext()) {
                                    files = files + (File) iterator.next() + "\n";
                                }
                                if (files != null) {
                                    details.add(files);
                                }
                                String metadataTable = serviceDescriptor.getMetadataTable();
                                if (metadataTable != null) {
                                    details.add(((Context) this.context).getString(R.string.table)
                                            + ": "
                                            + metadataTable);
                                }
                                String indexTable2 = serviceDescriptor.getIndexTable();
                                if (indexTable2 != null) {
                                    details.add(((Context) this.context).getString(R.string.index)
                                            + ": "
                                            + indexTable2);
                                }
                            } else if (source instanceof RasterLiteServiceDescriptor) {
                                RasterLiteServiceDescriptor descriptor = (RasterLiteServiceDescriptor) source;
                                String dbURL2 = descriptor.getDbURL();
                                // Same rule as the SpatiaLite branch: absolute paths shown
                                // unchanged, relative ones resolved with "data", null skipped.
                                if (dbURL2 != null)
                                    if (dbURL2.startsWith("/")) details.add(dbURL2);
                                    else details.add(FileUtils2.buildFilePath(dbURL2, "data"));

                                String metadataTable3 = descriptor.getMetadataTable();
                                if (metadataTable3 != null) {
                                    details.add(((Context) this.context).getString(R.string.table)
                                            + ": "
                                            + metadataTable3);
                                }
                                String indexTable3 = descriptor.getIndexTable();
                                if (indexTable3 != null) {
                                    details.add(((Context) this.context).getString(R.string.index)
                                            + ": "
                                            + indexTable3);
                                }
                            } else if (source instanceof TMSServiceDescriptor) {
                                TMSServiceDescriptor serviceDescriptor = (TMSServiceDescriptor) source;
                                String baseURI = serviceDescriptor.getBaseURI();
                                if (baseURI != null) {
                                    details.add(((Context) this.context).getString(R.string.uri)
                                            + ": "
                                            + baseURI);
                                }
                                String imageExtension = serviceDescriptor.getImageExtension();
                                if (imageExtension != null) {
                                    details.add(((Context) this.context).getString(R.string.extension)
                                            + ": "
                                            + imageExtension);
                                }
                                // invertY is a primitive, so this line is always added, ending in
                                // "true" or "false".
                                boolean invertY = serviceDescriptor.isInvertY();
                                details.add(((Context) this.context).getString(R.string.invertY)
                                        + ": "
                                        + invertY);
                            } else if (source instanceof RepoMBTilesServiceDescriptor) {
                                RepoMBTilesServiceDescriptor descriptor = (RepoMBTilesServiceDescriptor) source;
                                Iterator iterator = new ServiceKeyProvider(0)
                                        .keysFor(descriptor).iterator();
                                while (iterator.hasNext()) {
                                    files = files + (File) iterator.next() + "\n";
                                }
                                if (files != null) {
                                    details.add(files);
                                }
                            }
                        }
                    }

                    int srs = layer.getSrs();
                    // Zero or negative SRS values are treated as unset and produce no line.
                    if (srs > 0) {
                        details.add(((Context) this.context).getString(R.string.srid) + ": " + srs);
                    }

                    Range range = layer.getRange();
                    if (range != null) {
                        Context context = (Context) this.context;
                        // Built from the localised visible, from and to strings separated by
                        // spaces, with the range minimum and maximum inserted between them.
                        String visibility = context.getString(R.string.visible) + " "
                                + context.getString(R.string.from) + " " + range.getMin() + " "
                                + context.getString(R.string.to) + " " + range.getMax();
                        details.add(visibility);
                    }

                    Range labelRange = layer.getLabelRange();
                    if (labelRange != null) {
                        Context context = (Context) this.context;
                        String labelVisibility = context.getString(R.string.labelsvisibles) + " "
                                + context.getString(R.string.from) + " " + labelRange.getMin() + " "
                                + context.getString(R.string.to) + " " + labelRange.getMax();
                        details.add(labelVisibility);
                    }
                }
                return;
            }
            default: {
                // Table branch: only a SQLiteServiceDescriptor source is described, and relative
                // database paths resolve with "config" instead of "data".
                Table table = (Table) this.target;
                if (table != null) {
                    List details = (List) this.items;
                    String name = table.getName();
                    String descripcion = table.getDescripcion();
                    if (name != null && descripcion != null) {
                        title = FragmentHelpers.concatStrings(name, "\n", descripcion);
                    } else if (name != null) {
                        title = name;
                    } else if (descripcion != null) {
                        title = descripcion;
                    }
                    if (title != null) {
                        details.add(title);
                    }

                    List<SourceDescriptor> sources = table.getSources();
                    if (sources != null
                            && sources.size() > 0) {
                        SourceDescriptor source = table.getSource();
                        if (source != null && source instanceof SQLiteServiceDescriptor) {
                            SQLiteServiceDescriptor sqliteService = (SQLiteServiceDescriptor) source;
                            String dbURL = sqliteService.getDbURL();
                            if (dbURL != null) {
                                if (dbURL.startsWith("/"))
                                    details.add(dbURL);
                                else details.add(FileUtils2.buildFilePath(dbURL, "config"));
                            }
                            String dataTable = sqliteService.getDataTable();
                            if (dataTable != null) {
                                details.add(((Context) this.context).getString(R.string.table) + ": " + dataTable);
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Mode 7: target is the geometry, context its factory and items the BoundaryNodeRule that
     * decides, from how many line ends meet at a point, whether that point is on the boundary. Any
     * geometry that is neither a LineString nor a MultiLineString is handed to its own
     * getBoundary.
     */
    public final Geometry computeBoundaryPoints() {
        Geometry geometry = (Geometry) this.target;
        GeometryFactory factory = (GeometryFactory) this.context;
        if (geometry instanceof LineString) {
            LineString lineString = (LineString) geometry;
            if (geometry.isEmpty()) {
                return factory.createMultiPoint((CoordinateSequence) null);
            }
            // A closed line's start and end coincide, so that point has two ends; under the mod-2
            // rule the constructors install, 2 is even and the result is an empty multipoint.
            if (lineString.isClosed()) {
                return ((BoundaryNodeRule) this.items).isInBoundary(2)
                        ? lineString.getStartPoint()
                        : factory.createMultiPoint((Coordinate[]) null);
            }
            // An open line has two distinct ends, each touched once, so both are boundary points.
            return factory
                    .createMultiPoint(new Point[]{lineString.getStartPoint(), lineString.getEndPoint()});
        }

        if (geometry instanceof MultiLineString) {
            GeometryCollection collection = (MultiLineString) geometry;
            if (!geometry.isEmpty()) {
                ArrayList boundaryCoordinates = new ArrayList<>();
                // Count how often each line endpoint occurs
                this.extras = new TreeMap<>();
                for (int i = 0; i < collection.getNumGeometries(); i++) {
                    LineString line = (LineString) collection.getGeometryN(i);
                    // Lines with no points contribute nothing; a one-point line counts its single
                    // coordinate twice, since first and last index are both 0.
                    if (line.getNumPoints() != 0) {
                        this.countCoordinate(line.getCoordinateN(0));
                        this.countCoordinate(line.getCoordinateN(line.getNumPoints() - 1));
                    }
                }

                // TreeMap iteration yields coordinates in Coordinate order, x then y, so output
                // points come sorted. With lines A-B and B-C, A and C (count 1) pass the mod-2
                // rule and B (count 2) does not.
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) this.extras).entrySet()) {
                    int count = ((CoordinateCounter) entry.getValue()).count;
                    if (((BoundaryNodeRule) this.items).isInBoundary(count)) {
                        boundaryCoordinates.add(entry.getKey());
                    }
                }

                Coordinate[] coordinates = CoordinateArrays.toCoordinateArray(boundaryCoordinates);
                int length = coordinates.length;
                // Exactly one boundary coordinate gives a Point; zero gives an empty MultiPoint
                // and two or more give a MultiPoint.
                return length == 1 ? factory
                        .createPoint(coordinates[0]) :
                        factory
                                .createMultiPoint(coordinates);
            }

            return factory.createMultiPoint((CoordinateSequence) null);
        }
        return geometry.getBoundary();
    }

    /**
     * Mode 3: extras keeps the typeface, target the metadata list, items the trie root and context
     * a char array with two slots per entry. Each entry's id is written as UTF-16 into its slots,
     * and its codepoint sequence, from index 0 to the last, is inserted into the trie.
     */
    public LayerMenuHelper(
            Typeface typeface,
            MetadataList metadataList) {
        this.mode = 3;
        this.extras = typeface;
        this.target = metadataList;
        this.items = new EmojiTrieNode(1024);
        // Two chars per entry because Character.toChars writes either one char or a surrogate
        // pair; an id in the Basic Multilingual Plane leaves its second slot unused.
        this.context = new char[metadataList.listLength() * 2];
        int count = metadataList.listLength();
        for (int i = 0; i < count; i = i + 1) {
            EmojiMetadataEntry emoji = new EmojiMetadataEntry(
                    this,
                    i);
            Character.toChars(emoji.getId(), (char[]) this.context, i * 2);
            // The check guarantees getCodepointsLength() - 1 is at least 0 before it is used as the
            // last index.
            Preconditions.checkArgument(emoji.getCodepointsLength() > 0, "invalid metadata codepoint length");
            ((EmojiTrieNode) this.items)
                    .put(
                            emoji,
                            0,
                            emoji.getCodepointsLength() - 1);
        }
    }

    /**
     * Mode 4 stores exactly what onCancel needs: the view, its container and the effect to
     * complete.
     */
    public LayerMenuHelper(View view, ViewGroup container, SpecialEffect effect, FragmentViewAnimation controller) {
        this.mode = 4;
        this.extras = controller;
        this.target = view;
        this.context = container;
        this.items = effect;
    }

    public LayerMenuHelper(
            Geometry geometry) {
        // Mode 7 with the mod-2 rule, under which a point is on the boundary only when an odd
        // number of line ends meet there.
        BoundaryNodeRule rule = BoundaryNodeRule.MOD2_BOUNDARY_RULE;
        this.mode = 7;
        this.target = geometry;
        this.context = geometry.getFactory();
        this.items = rule;
    }

    public LayerMenuHelper(Geometry geometry, int mode) {
        this.mode = mode;
        // Any mode other than 8 is set up exactly as the single-argument geometry constructor, and
        // mode is overwritten to 7.
        if (mode != 8) {
            // Same setup as LayerMenuHelper(Geometry)
            BoundaryNodeRule rule = BoundaryNodeRule.MOD2_BOUNDARY_RULE;
            this.mode = 7;
            this.target = geometry;
            this.context = geometry.getFactory();
            this.items = rule;
            return;
        }
        ArrayList polygons = new ArrayList<>();
        this.target = polygons;
        ArrayList lines = new ArrayList<>();
        this.context = lines;
        ArrayList points = new ArrayList<>();
        this.items = points;
        this.extras = null;
        this.extras = geometry.getFactory();
        // Mode 8 splits the geometry into three lists, polygons in target, lines in context and
        // points in items, with the factory kept in extras.
        GeometryExtracter.extract(geometry, Polygon.class, polygons);
        GeometryExtracter.extract(geometry, LineString.class, lines);
        GeometryExtracter.extract(geometry, Point.class, points);
    }

    /**
     * mode is stored as given and picks the setup: 2 gives the graph state visitDependency uses, 5
     * maps and sparse arrays, 6 a lock object and a main-looper Handler, and any other value three
     * pools of 256 plus a 32-slot SolverVariable array.
     */
    public LayerMenuHelper(int mode) {
        this.mode = mode;
        if (mode != 2) {
            if (mode != 5) {
                if (mode != 6) {
                    this.target = new Pools.SimplePool(256);
                    this.context = new Pools.SimplePool(256);
                    this.items = new Pools.SimplePool(256);
                    this.extras = new SolverVariable[32];
                    return;
                }
                this.target = new Object();
                // The Handler runs messages on the main thread and dispatches them to a
                // MainThreadCallback that holds this helper.
                this.context = new Handler(Looper.getMainLooper(), new MainThreadCallback(this));
                this.items = null;
                return;
            }
            this.target = new ArrayMap();
            this.context = new SparseArray<>();
            this.items = new LongSparseArray();
            this.extras = new ArrayMap();
            return;
        }
        // For mode 2, extras is the node-to-dependencies map read by visitDependency.
        this.target = new Pools.SimplePool(10);
        this.extras = new SimpleArrayMap();
        this.items = new ArrayList<>();
        this.context = new HashSet<>();
    }

    /**
     * Mode 11 for applyMapType: target is the activity, context the map and items the layer. The
     * activity is cast to Context to read default shared preferences, so it must be one.
     */
    public LayerMenuHelper(
            MapActivity activity,
            GoogleMap map,
            Layer layer) {
        this.mode = 11;
        this.target = activity;
        this.context = map;
        this.items = layer;
        this.extras = PreferenceManager.getDefaultSharedPreferences((Context) activity);
    }

    /**
     * Mode 10: the layer name, when present, becomes the dialog title in extras; items starts
     * empty for buildLayerDetails to fill.
     */
    public LayerMenuHelper(
            Context context,
            Layer layer) {
        this.mode = 10;
        this.items = new ArrayList<>();
        this.extras = null;
        this.context = context;
        this.target = layer;
        if (layer != null) {
            this.extras = layer.getName();
        }

        ((List) this.items).clear();
    }

    /**
     * Sets mode 12, which showInfoDialog and buildLayerDetails handle through their non-10
     * branches.
     */
    public LayerMenuHelper(
            Context context,
            Table table) {
        this.mode = 12;
        this.items = new ArrayList<>();
        this.extras = null;
        this.context = context;
        this.target = table;
        if (table != null) {
            this.extras = table.getName();
        }

        ((List) this.items).clear();
    }

    public static LayerMenuHelper instance;
    /**
     * Tells which roles the four Object fields play; every constructor sets it, and methods branch
     * or cast on the assumption it matches.
     */
    public int mode;
    public final Object target;
    public final Object context;
    public final Object items;
    /**
     * Not final because showInfoDialog replaces a null title and computeBoundaryPoints installs a
     * fresh endpoint-count map on each call.
     */
    public Object extras;

    /**
     * helper must come from the mode-11 constructor. Values 1 to 4 match GoogleMap's
     * MAP_TYPE_NORMAL, SATELLITE, TERRAIN and HYBRID constants and select the matching label; any
     * other value clears the description to null but is still passed to setMapType.
     */
    public static void applyMapType(
            LayerMenuHelper helper,
            int mapType) {
        Layer layer;
        Object activity;
        String description;
        layer = (Layer) helper.items;
        // The layer is made visible and relabelled before refreshLayerList, so the refreshed list
        // shows the new type.
        layer.setVisible(
                true);
        activity = helper.target;
        switch (mapType) {
            case 1:
                description = ((MapActivity) activity).getString(R.string.map_type_normal);
                break;
            case 2:
                description = ((MapActivity) activity).getString(R.string.map_type_satellite);
                break;
            case 3:
                description = ((MapActivity) activity).getString(R.string.map_type_terrain);
                break;
            case 4:
                description = ((MapActivity) activity).getString(R.string.map_type_hybrid);
                break;
            default:
                description = null;
                break;
        }
        layer.setDescripcion(description);
        ((MapActivity) activity).refreshLayerList();
        ((GoogleMap) helper.context).setMapType(mapType);
    }
}
