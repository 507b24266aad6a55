/*
 * Bundles many small jobs into one class whose constructors fill two untyped slots, primary and
 * secondary, and record a kind code. Most methods cast those slots to the types their matching
 * constructor stored, so calling a method on a holder built for another kind fails, typically with
 * ClassCastException. The jobs are Android UI glue (action bar up indicator, emoji-aware edit
 * text, card and bottom sheet insets, view pager inset dispatch), a Play services availability
 * cache with task listener maps, Gson instance creation, and planar geometry work. The geometry
 * side nodes segments at their intersections, builds polygons in two calls (buildPolygons, then
 * buildPolygonList) and unions geometry lists by recursive halving. Several methods build further
 * holders internally, such as a polygon-and-envelope holder or a coordinate-shift filter.
 */
package app.geo.tree;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.provider.FontsContractCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.emoji2.viewsintegration.EmojiEditTextHelper;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.CoordinateSequenceFilter;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.Polygonal;
import com.vividsolutions.jts.geom.TopologyException;
import com.vividsolutions.jts.geom.util.GeometryCombiner;
import com.vividsolutions.jts.geom.util.PolygonExtracter;

import app.dialog.FragmentHelpers;
import fonts.FontResult;
import fonts.FontResultTask;
import graph.DirectedEdge;
import graph.DirectedEdgeStar;
import graph.EdgeIntersection;
import graph.EdgeRing;
import graph.GraphEdge;
import graph.GraphNode;
import intersect.LineIntersection;
import app.kml.KmlExporter;
import overlay.MaximalRing;
import overlay.MinimalRing;
import app.geom.precision.DoubleMantissaTruncator;
import predicate.ContainsPointVisitor;
import predicate.EnvelopeIntersectsVisitor;
import predicate.SegmentIntersectionVisitor;
import com.vividsolutions.jts.noding.OrientedCoordinateArray;
import segment.NodedSegmentSequence;
import geometry.segment.SegmentNode;
import geometry.segment.SegmentSequence;
import geometry.segment.SegmentVisitor;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.internal.ViewUtils;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import app.styleable.StyleableIds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * Implements several callback interfaces at once; which one an instance serves depends on the
 * constructor used, and the kind field tells the switch-based methods (onApplyWindowInsets,
 * addEndpoints, toString, iterator) which branch to take.
 */
public final class ObjectHolder implements ActionBarDelegate, OnApplyWindowInsetsListener, OnCompleteListener, ObjectConstructor, SegmentVisitor, CoordinateSequenceFilter {
    /**
     * Set once by the constructor; only some methods branch on it, and the rest rely on the caller
     * using a holder of the matching kind.
     */
    public final int kind;
    /**
     * Main payload; its type depends on kind, and computeCentroid replaces it after construction.
     */
    public Object primary;
    /**
     * Second payload; some constructors store their first argument here rather than in primary.
     */
    public Object secondary;

    /**
     * Kind 0 serves the action bar methods, which read the activity from primary.
     */
    public ObjectHolder(Activity activity) {
        this.kind = 0;
        this.primary = activity;
    }
    /**
     * Kind 4: copies two parallel lists into an int array and a float array sized from positions;
     * a shorter fractions list throws IndexOutOfBoundsException, and a null element throws
     * NullPointerException on unboxing.
     */
    public ObjectHolder(ArrayList positions, ArrayList fractions) {
        this.kind = 4;
        int size = positions.size();
        this.primary = new int[size];
        this.secondary = new float[size];

        for (int i = 0; i < size; ++i) {
            ((int[]) this.primary)[i] = (Integer) positions.get(i);
            ((float[]) this.secondary)[i] = (Float) fractions.get(i);
        }

    }
    /**
     * Kind 26 caches the polygon's internal envelope in secondary so intersectsPolygon can reject
     * by bounding box before any visitor runs.
     */
    public ObjectHolder(Polygon geom) {
        this.kind = 26;
        this.primary = geom;
        this.secondary = geom.getEnvelopeInternal();
    }
    /**
     * Kind 1 pairs the edit text with an emoji helper that wrapInputConnection, wrapKeyListener
     * and applyAttributes delegate to.
     */
    public ObjectHolder(EditText editText) {
        this.kind = 1;
        this.primary = editText;
        this.secondary = new EmojiEditTextHelper(editText);
    }
    /**
     * Kind 2; a null view raises NullPointerException through throw null before anything is
     * stored.
     */
    public ObjectHolder(TextView textView) {
        this.kind = 2;
        if (textView == null) {
            throw null;
        } else {
            this.primary = textView;
        }
    }
    /**
     * Kind 11 stores the owner in secondary and the dialog in primary, the reverse of the argument
     * order.
     */
    public ObjectHolder(androidx.appcompat.widget.StepRunnable owner, AlertDialog alert) {
        this.kind = 11;
        this.secondary = owner;
        this.primary = alert;
    }
    /**
     * Kind 13: an empty version cache in primary and the availability checker in secondary, both
     * read by resolveCachedAttr.
     */
    public ObjectHolder(FragmentHelpers activity) {
        GoogleApiAvailabilityLight checker = GoogleApiAvailability.getInstance();
        this.kind = 13;
        this.primary = new SparseIntArray();
        this.secondary = checker;
    }
    /**
     * Kind 3 keeps the card only in secondary; primary stays null, and setCardInsets reads
     * secondary alone.
     */
    public ObjectHolder(CardView cardView) {
        this.kind = 3;
        this.secondary = cardView;
    }
    /**
     * Kind 7 allocates one Rect up front so each inset pass in onApplyWindowInsets reuses it.
     */
    public ObjectHolder(ViewPager viewPager) {
        this.kind = 7;
        this.secondary = viewPager;
        this.primary = new Rect();
    }
    /**
     * Kind 12: checkNotNull rejects a null tag; the list collects the name=value strings that
     * addParam builds and toString prints.
     */
    public ObjectHolder(Object tag) {
        this.kind = 12;
        com.google.android.gms.common.internal.Preconditions.checkNotNull(tag);
        this.secondary = tag;
        this.primary = new ArrayList<>();
    }
    /**
     * Kind 15; the getClass calls throw NullPointerException for a null corner size before
     * anything is stored.
     */
    public ObjectHolder(CornerSize first, CornerSize second) {
        this.kind = 15;
        first.getClass();
        second.getClass();
        if (!(0.0F <= 0.0F)) {
            throw new IllegalArgumentException();
        }
        this.primary = first;
        this.secondary = second;
    }
    /**
     * The first argument goes to secondary and the second to primary; translateNegated relies on
     * this order to build its shift filter with the offset in primary.
     */
    public ObjectHolder(Object delegate, Object geomHandler, int handler) {
        this.kind = handler;
        this.secondary = delegate;
        this.primary = geomHandler;
    }
    /**
     * Unlike the three-argument form above, the first object here goes to primary.
     */
    public ObjectHolder(int kind, Object first, Object second) {
        this.kind = kind;
        this.primary = first;
        this.secondary = second;
    }
    /**
     * Kind 20: a sorted map of edge intersections keyed by the intersection itself, filled by
     * addIntersection and addEndpoints.
     */
    public ObjectHolder(GraphEdge edge) {
        this.kind = 20;
        this.primary = new TreeMap<>();
        this.secondary = edge;
    }
    /**
     * Kind 23: processSegmentPair appends each intersection point it finds to the list in
     * secondary.
     */
    public ObjectHolder(LineIntersection intersector) {
        this.kind = 23;
        this.primary = intersector;
        this.secondary = new ArrayList<>();
    }
    /**
     * Kind 22: a map from coordinate to graph node, filled lazily by addNode with nodes the
     * exporter creates.
     */
    public ObjectHolder(KmlExporter exporter) {
        this.kind = 22;
        this.primary = new TreeMap<>();
        this.secondary = exporter;
    }
    /**
     * Kind 24: a sorted map of segment nodes for one sequence, filled by getOrCreateNodeAt.
     */
    public ObjectHolder(NodedSegmentSequence sequence) {
        this.kind = 24;
        this.primary = new TreeMap<>();
        this.secondary = sequence;
    }
    /**
     * Kind 25: buildPolygons appends shells to the list in secondary, and buildPolygonList turns
     * them into polygons with the factory in primary.
     */
    public ObjectHolder(GeometryFactory factory) {
        this.kind = 25;
        this.secondary = new ArrayList<>();
        this.primary = factory;
    }
    /**
     * Kind 27; a null list is replaced by a new empty one, so primary is non-null afterwards.
     */
    public ObjectHolder(List list) {
        this.kind = 27;
        this.secondary = null;
        this.primary = list;
        if (this.primary == null) {
            this.primary = new ArrayList<>();
        }

    }
    /**
     * Kind 4 with two values at fractions 0 and 1.
     */
    public ObjectHolder(int color1, int color2) {
        this.kind = 4;
        this.primary = new int[]{color1, color2};
        this.secondary = new float[]{0.0F, 1.0F};
    }
    /**
     * Kind 4 with three values spaced evenly at 0, 0.5 and 1.
     */
    public ObjectHolder(int color1, int color2, int color3) {
        this.kind = 4;
        this.primary = new int[]{color1, color2, color3};
        this.secondary = new float[]{0.0F, 0.5F, 1.0F};
    }

    public final void unsupported() {
        ((PopupMenu.OnDismissListener) ((androidx.appcompat.widget.StepRunnable) this.secondary).value).getClass();

        throw null;
    }

    /**
     * A null connection is returned as null without touching the helper.
     */
    public final InputConnection wrapInputConnection(InputConnection connection, EditorInfo info) {
        return connection == null ? null : ((EmojiEditTextHelper) this.secondary).onCreateInputConnection(connection, info);
    }

    /**
     * Number key listeners are returned unwrapped; any other listener goes through the emoji
     * helper.
     */
    public final KeyListener wrapKeyListener(KeyListener listener) {
        return !(listener instanceof NumberKeyListener) ? ((EmojiEditTextHelper) this.secondary).getKeyListener(listener) : listener;
    }

    /**
     * For kind 12 holders: the builder is sized exactly to the name, the equals sign and the value
     * text, and String.valueOf writes a null value as the text null.
     */
    public final void addParam(Object value, String name) {
        List params = (List) this.primary;
        String text = String.valueOf(value);
        int length = text.length();
        params.add(new StringBuilder(name.length() + 1 + length).append(name).append("=").append(text).toString());
    }

    /**
     * After null checks, returns the cached answer for the client's minimum version when one is
     * present. Otherwise it scans the cache for a larger version that already answered 0 and
     * reuses that 0, asking the checker only if none exists; either way the answer is cached under
     * this version. Example: cache {5: 0} and minimum version 3 give 0 with no checker call, and
     * the cache becomes {3: 0, 5: 0}.
     */
    public final int resolveCachedAttr(Context context, Api.Client client) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(context);
        com.google.android.gms.common.internal.Preconditions.checkNotNull(client);
        SparseIntArray cache = (SparseIntArray) this.primary;
        int minVersion = client.getMinApkVersion();
        int result = cache.get(minVersion, -1);
        if (result != -1) {
            return result;
        }
        // a higher key already cached as 0 gives 0 without asking the checker
        result = 0;
        // result stays 0 when the loop breaks on a match and is set to -1 only when the scan runs
        // past the last key.
        int index = 0;
        while (true) {
            if (index >= cache.size()) {
                result = -1;
                break;
            }
            int key = cache.keyAt(index);
            if (key > minVersion && cache.get(key) == 0) {
                break;
            }
            ++index;
        }

        if (result == -1) {
            result = ((GoogleApiAvailabilityLight) this.secondary).isGooglePlayServicesAvailable(context, minVersion);
        }

        cache.put(minVersion, result);
        return result;
    }

    /**
     * The raw values are stored first; each side passed on is that value plus the matching side of
     * the content padding, so left 4 with a content padding left of 2 passes 6.
     */
    public final void setCardInsets(int left, int top, int right, int bottom) {
        // CardView keeps its shadow bounds and super.setPadding to itself: its delegate stores the
        // bounds and pads by them plus the content padding.
        Object delegate = hiddenField(CardView.class, this.secondary, "mCardViewDelegate");
        // The method is looked up by exact parameter types on the delegate's class and its
        // superclasses; if none matches, an IllegalStateException reaches the caller.
        invokeHidden(delegate, "setShadowPadding", new Class[]{int.class, int.class, int.class, int.class}, left, top, right, bottom);
    }

    /** Reads a field that the library keeps to itself. */
    private static Object hiddenField(Class<?> owner, Object target, String name) {
        // getDeclaredField looks only at owner itself, not its superclasses, so the field must be
        // declared there; primitive fields come back boxed, which is why callers cast to Boolean,
        // and any reflection failure becomes an unchecked IllegalStateException.
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a field that the library keeps to itself. */
    private static void setHiddenField(Class<?> owner, Object target, String name, Object value) {
        // Field.set unboxes a boxed Integer into an int field; a missing field or a type mismatch
        // becomes an IllegalStateException.
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a method that the library keeps to itself. */
    private static void invokeHidden(Object target, String name, Class<?>[] types, Object... args) {
        try {
            // Walks from the runtime class up through each superclass so that a private method
            // declared in a parent is still found; the first method with the exact name and
            // parameter types is invoked, and the search stops there.
            for (Class<?> owner = target.getClass(); owner != null; owner = owner.getSuperclass()) {
                for (java.lang.reflect.Method method : owner.getDeclaredMethods()) {
                    if (method.getName().equals(name) && java.util.Arrays.equals(method.getParameterTypes(), types)) {
                        method.setAccessible(true);
                        // invoke unboxes the boxed int arguments for int.class parameters; an
                        // exception thrown by the target arrives as InvocationTargetException and
                        // is wrapped below.
                        method.invoke(target, args);
                        return;
                    }
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Resolves the home-as-up indicator attribute through the action bar's themed context, with
     * the action bar style as default style, and recycles the array before returning; the result
     * is null when the theme defines no indicator.
     */
    @Override
    public final Drawable getThemeUpIndicator() {
        Context themedContext = this.getActionBarThemedContext();
        TypedArray array = themedContext.obtainStyledAttributes((AttributeSet) null, new int[]{android.R.attr.homeAsUpIndicator}, android.R.attr.actionBarStyle, 0);
        Drawable drawable = array.getDrawable(0);
        array.recycle();
        return drawable;
    }

    /**
     * Returns false when the activity has no action bar, so callers need no separate check.
     */
    @Override
    public final boolean isNavigationVisible() {
        ActionBar actionBar = ((Activity) this.primary).getActionBar();
        return actionBar != null && (actionBar.getDisplayOptions() & 4) != 0;
    }

    /**
     * Falls back to the activity itself when there is no action bar.
     */
    @Override
    public final Context getActionBarThemedContext() {
        ActionBar actionBar = ((Activity) this.primary).getActionBar();
        return actionBar != null ? actionBar.getThemedContext() : (Activity) this.primary;
    }

    /**
     * Does nothing when the activity has no action bar.
     */
    @Override
    public final void setActionBarUpIndicator(DrawerArrowDrawable indicator, int descriptionRes) {
        ActionBar actionBar = ((Activity) this.primary).getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(indicator);
            actionBar.setHomeActionContentDescription(descriptionRes);
        }

    }

    /**
     * Changes only the description and leaves the current indicator in place.
     */
    @Override
    public final void setActionBarDescription(int descriptionRes) {
        ActionBar actionBar = ((Activity) this.primary).getActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(descriptionRes);
        }

    }

    /**
     * Both maps are copied under their own locks and the copies are iterated outside them, so
     * listeners run with no lock held and onComplete can remove entries meanwhile without
     * disturbing the loop. notifyAll selects every entry; otherwise only entries whose value is
     * true are selected.
     */
    public final void notifyListeners(boolean notifyAll, Status status) {
        HashMap pending;
        synchronized ((Map) this.primary) {
            pending = new HashMap<>((Map) this.primary);
        }
        HashMap sources;
        synchronized ((Map) this.secondary) {
            sources = new HashMap<>((Map) this.secondary);
        }

        for (Map.Entry entry : (Set<Map.Entry>) pending.entrySet()) {
            if (notifyAll || (Boolean) entry.getValue()) {
                FragmentHelpers.requireNullObject(entry.getKey());
                throw null;
            }
        }

        // Each selected completion source fails with an ApiException wrapping the status;
        // trySetException leaves a source that has already completed unchanged.
        for (Map.Entry entry : (Set<Map.Entry>) sources.entrySet()) {
            if (notifyAll || (Boolean) entry.getValue()) {
                ((TaskCompletionSource) entry.getKey()).trySetException(new ApiException(status));
            }
        }

    }

    /**
     * Secondary here is another holder whose secondary map holds the completion sources; once the
     * task finishes, its source is removed so notifyListeners no longer reaches it.
     */
    @Override
    public final void onComplete(Task task) {
        ((Map) ((ObjectHolder) this.secondary).secondary).remove((TaskCompletionSource) this.primary);
    }

    /**
     * Gson's UnsafeAllocator builds the instance without running any constructor, so field
     * initializers and constructor logic are skipped; any failure is rethrown with hints on
     * registering a creator.
     */
    @Override
    public final Object construct() {
        try {
            return UnsafeAllocator.create().newInstance((Class) this.primary);
        } catch (Exception e) {
            throw new RuntimeException("Unable to create instance of " + (Class) this.primary
                    + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                    e);
        }
    }

    /**
     * Kind 14 gets two Rects. Kind 21 gets an edge list and a map keyed by oriented coordinates
     * (see addEdge). Kind 29 gets a reader that receives this holder and that computeCentroid
     * applies, with primary left null. Every other kind gets two synchronized weak-key maps as
     * used by notifyListeners, whose entries can vanish once their keys are no longer otherwise
     * reachable.
     */
    public ObjectHolder(int identity) {
        this.kind = identity;
        if (identity != 14) {
            if (identity != 21) {
                if (identity != 29) {
                    this.primary = Collections.synchronizedMap(new WeakHashMap<>());
                    this.secondary = Collections.synchronizedMap(new WeakHashMap<>());
                } else {
                    this.secondary = new WktReader(this);
                }
            } else {
                this.primary = new ArrayList<>();
                this.secondary = new TreeMap<>();
            }
        } else {
            this.primary = new Rect();
            this.secondary = new Rect();
        }

    }

    /**
     * Tells the geometry after the pass that its coordinates changed, so it drops cached data such
     * as its envelope.
     */
    @Override
    public final boolean isGeometryChanged() {
        return true;
    }

    /**
     * Never done, so apply visits every coordinate.
     */
    @Override
    public final boolean isDone() {
        return false;
    }

    /**
     * Adds the offset held in primary to the x and y ordinates in place, leaving any other
     * ordinate alone; with the negated offset from translateNegated, offset (10, -5) moves point
     * (12, 3) to (2, 8).
     */
    @Override
    public final void filter(CoordinateSequence coordinateSequence, int i) {
        double x = coordinateSequence.getOrdinate(i, 0) + ((Coordinate) this.primary).x;
        double y = coordinateSequence.getOrdinate(i, 1) + ((Coordinate) this.primary).y;
        coordinateSequence.setOrdinate(i, 0, x);
        coordinateSequence.setOrdinate(i, 1, y);
    }

    /**
     * For kind 29: the reader accumulates over the whole geometry, then its two stored long bit
     * patterns are turned back into doubles to form the coordinate placed in primary.
     * translateNegated reads that coordinate, so this call must come first.
     */
    public final void computeCentroid(Geometry geometry) {
        geometry.apply((WktReader) this.secondary);
        WktReader reader = (WktReader) this.secondary;
        this.primary = new Coordinate(Double.longBitsToDouble(((DoubleMantissaTruncator) reader.xBits).bits), Double.longBitsToDouble(((DoubleMantissaTruncator) reader.yBits).bits));
    }

    /**
     * Kind 7 serves a view pager; every other kind is treated as a bottom sheet, with a state
     * object in primary and the sheet's initial relative padding in secondary.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (this.kind) {
            case 7: {
                // The pager handles the insets first; if it consumes them, nothing is passed on to
                // the pages.
                WindowInsetsCompat applied = ViewCompat.onApplyWindowInsets(view, insets);
                if (!applied.isConsumed()) {
                    Rect bounds = (Rect) this.primary;
                    bounds.left = applied.getSystemWindowInsetLeft();
                    bounds.top = applied.getSystemWindowInsetTop();
                    bounds.right = applied.getSystemWindowInsetRight();
                    bounds.bottom = applied.getSystemWindowInsetBottom();
                    int childCount = ((ViewPager) this.secondary).getChildCount();
                    // keep the smallest inset that any child consumed
                    for (int i = 0; i < childCount; i++) {
                        // Each page receives the same unconsumed insets rather than what a sibling
                        // left over, and each side keeps the smallest value any page left;
                        // example: top inset 24, one page leaves 24 and another consumes it to 0,
                        // so the pager reports top 0.
                        WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(((ViewPager) this.secondary).getChildAt(i), applied);
                        bounds.left = Math.min(childInsets.getSystemWindowInsetLeft(), bounds.left);
                        bounds.top = Math.min(childInsets.getSystemWindowInsetTop(), bounds.top);
                        bounds.right = Math.min(childInsets.getSystemWindowInsetRight(), bounds.right);
                        bounds.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), bounds.bottom);
                    }
                    // The reduced insets are what the pager returns to its parent.
                    applied = applied.replaceSystemWindowInsets(bounds.left, bounds.top, bounds.right, bounds.bottom);
                }
                return applied;
            }
            default: {
                SheetInsetsState state = (SheetInsetsState) this.primary;
                ViewUtils.RelativePadding initialPadding = (ViewUtils.RelativePadding) this.secondary;
                int start = initialPadding.start;
                int end = initialPadding.end;
                int bottom = initialPadding.bottom;
                Insets systemBars = insets.getInsets(7);
                Insets gestures = insets.getInsets(32);
                BottomSheetBehavior behavior = (BottomSheetBehavior) state.behavior;
                // The sheet's top inset is updated from the system bars whatever the fit flags
                // say.
                setHiddenField(BottomSheetBehavior.class, behavior, "insetTop", systemBars.top);
                // In right-to-left layouts the initial end padding goes on the left and the start
                // padding on the right; example: start 8, end 16 and a system bar right inset of
                // 48 give right padding 64 left-to-right and 56 right-to-left.
                boolean rtl = com.vividsolutions.jts.util.MixedHelpers.isLayoutRtl(view);
                int paddingBottom = view.getPaddingBottom();
                int paddingLeft = view.getPaddingLeft();
                int paddingRight = view.getPaddingRight();
                // When this flag is set, the bottom padding becomes the system window bottom inset
                // plus the initial bottom padding, and that inset is stored on the behavior;
                // otherwise the current padding is kept.
                boolean fitBottom = (Boolean) hiddenField(BottomSheetBehavior.class, behavior, "paddingBottomSystemWindowInsets");
                if (fitBottom) {
                    setHiddenField(BottomSheetBehavior.class, behavior, "insetBottom", insets.getSystemWindowInsetBottom());
                    paddingBottom = insets.getSystemWindowInsetBottom() + bottom;
                }
                if ((Boolean) hiddenField(BottomSheetBehavior.class, behavior, "paddingLeftSystemWindowInsets")) {
                    paddingLeft = (rtl ? end : start) + systemBars.left;
                }
                if ((Boolean) hiddenField(BottomSheetBehavior.class, behavior, "paddingRightSystemWindowInsets")) {
                    paddingRight = (!rtl ? end : start) + systemBars.right;
                }
                // Assumes margin layout params; any other kind throws ClassCastException.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // Margins are written back only when a value actually differs, so unchanged insets
                // trigger no new layout pass.
                boolean changed = false;
                if ((Boolean) hiddenField(BottomSheetBehavior.class, behavior, "marginLeftSystemWindowInsets") && layoutParams.leftMargin != systemBars.left) {
                    layoutParams.leftMargin = systemBars.left;
                    changed = true;
                }
                if ((Boolean) hiddenField(BottomSheetBehavior.class, behavior, "marginRightSystemWindowInsets") && layoutParams.rightMargin != systemBars.right) {
                    layoutParams.rightMargin = systemBars.right;
                    changed = true;
                }
                if ((Boolean) hiddenField(BottomSheetBehavior.class, behavior, "marginTopSystemWindowInsets") && layoutParams.topMargin != systemBars.top) {
                    layoutParams.topMargin = systemBars.top;
                    changed = true;
                }
                if (changed) {
                    view.setLayoutParams(layoutParams);
                }
                // Top padding is kept as it is; only left, right and bottom follow the insets.
                view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
                boolean useGestureInsets = state.useGestureInsets;
                if (useGestureInsets) {
                    setHiddenField(BottomSheetBehavior.class, behavior, "gestureInsetBottom", gestures.bottom);
                }
                if (fitBottom || useGestureInsets) {
                    // The peek height depends on the stored bottom insets, so it is recomputed
                    // through the behavior's private method whenever either of them was just
                    // stored.
                    invokeHidden(behavior, "updatePeekHeight", new Class[]{boolean.class}, false);
                }
                // The insets are returned unconsumed, so the sheet's children still receive them.
                return insets;
            }
        }
    }

    /**
     * A segment paired with itself is skipped. For any other pair the intersector runs on the two
     * segments, and only when it reports a proper intersection is every point it found appended to
     * the list in secondary and both sequences noded at their segment index.
     */
    @Override
    public final void processSegmentPair(SegmentSequence first, int firstIndex, SegmentSequence second, int secondIndex) {
        if (first == second && firstIndex == secondIndex) {
            return;
        }
        Coordinate p0 = first.getCoordinates()[firstIndex];
        // index + 1 must exist, so each index must be at most the second-to-last point.
        Coordinate p1 = first.getCoordinates()[firstIndex + 1];
        Coordinate q0 = second.getCoordinates()[secondIndex];
        Coordinate q1 = second.getCoordinates()[secondIndex + 1];
        LineIntersection intersector = (LineIntersection) this.primary;
        intersector.computeIntersection(p0, p1, q0, q1);
        if (intersector.hasIntersection() && intersector.isProper()) {
            for (int i = 0; i < intersector.intersectionCount; i++) {
                ((List) this.secondary).add(intersector.getIntersection(i));
            }
            ((NodedSegmentSequence) first).addIntersections(intersector, firstIndex);
            ((NodedSegmentSequence) second).addIntersections(intersector, secondIndex);
        }

    }

    /**
     * The node map is keyed by the new node itself, so the node's ordering decides what counts as
     * a duplicate; a duplicate returns the stored node after asserting that both share the
     * coordinate, so repeated calls for the same point yield one node.
     */
    public final SegmentNode getOrCreateNodeAt(int index, Coordinate coordinate) {
        NodedSegmentSequence sequence = (NodedSegmentSequence) this.secondary;
        Coordinate[] points = sequence.points;
        // octant of the segment starting at index, -1 for the last point
        int octant = 1;

        // The last point starts no segment and gets -1; a zero-length segment gets 0 in the branch
        // below.
        if (index == points.length - 1) {
            octant = -1;
        } else {
            Coordinate start = points[index];
            Coordinate end = points[index + 1];
            if (start.equals2D(end)) {
                octant = 0;
            } else {
                double dx = end.x - start.x;
                double dy = end.y - start.y;
                if (dx == 0.0D && dy == 0.0D) {
                    throw new IllegalArgumentException("Cannot compute the octant for two identical points " + start);
                }

                if (dx == 0.0D && dy == 0.0D) {
                    throw new IllegalArgumentException("Cannot compute the octant for point ( " + dx + ", " + dy + " )");
                }

                // The octant follows the quadrant of (dx, dy) and whether the run or the rise is
                // larger; the default 1 covers dx and dy both non-negative with the rise larger.
                // Example: from (0,0) to (1,2) gives 1, to (-3,1) gives 3, to (2,-1) gives 7.
                double absX = Math.abs(dx);
                double absY = Math.abs(dy);
                if (dx >= 0.0D) {
                    if (dy >= 0.0D) {
                        if (absX >= absY) {
                            octant = 0;
                        }
                    } else {
                        octant = absX >= absY ? 7 : 6;
                    }
                } else if (dy >= 0.0D) {
                    octant = absX >= absY ? 3 : 2;
                } else {
                    octant = absX >= absY ? 4 : 5;
                }
            }
        }

        SegmentNode node = new SegmentNode(sequence, coordinate, index, octant);
        SegmentNode existing = (SegmentNode) ((Map) this.primary).get(node);
        if (existing != null) {
            com.vividsolutions.jts.util.Assert.isTrue(existing.coordinate.equals2D(coordinate), "Found equal nodes with different coordinates");
            return existing;
        } else {
            ((Map) this.primary).put(node, node);
            return node;
        }
    }

    /**
     * Kind 20 records both ends of the edge as intersections at distance 0 with segment indices 0
     * and last; every other kind nodes the first and last points of the sequence. A single-point
     * array makes both calls with identical arguments; an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void addEndpoints() {
        switch (this.kind) {
            case 20: {
                Coordinate[] coordinates = ((GraphEdge) this.secondary).coordinates;
                int last = coordinates.length - 1;
                this.addIntersection(0.0D, 0, coordinates[0]);
                this.addIntersection(0.0D, last, ((GraphEdge) this.secondary).coordinates[last]);
                return;
            }
            default: {
                Coordinate[] points = ((NodedSegmentSequence) this.secondary).points;
                int last = points.length - 1;
                this.getOrCreateNodeAt(0, points[0]);
                this.getOrCreateNodeAt(last, ((NodedSegmentSequence) this.secondary).points[last]);
                return;
            }
        }
    }

    /**
     * The first entry for a key wins: a later equal intersection is dropped rather than replacing
     * it.
     */
    public final void addIntersection(double distance, int segmentIndex, Coordinate coordinate) {
        EdgeIntersection intersection = new EdgeIntersection(distance, segmentIndex, coordinate);

        if ((EdgeIntersection) ((Map) this.primary).get(intersection) != null) {
            return;
        }

        ((Map) this.primary).put(intersection, intersection);
    }

    /**
     * For kind 21: the list keeps every edge in insertion order for iterator, while the map key
     * ignores direction, so an edge and its reverse share a key and the later one replaces the
     * earlier in the map only.
     */
    public final void addEdge(GraphEdge edge) {
        ((List) this.primary).add(edge);
        OrientedCoordinateArray key = new OrientedCoordinateArray(edge.coordinates);
        ((Map) this.secondary).put(key, edge);
    }

    /**
     * Kind 22: at most one node per coordinate; the exporter creates it on the first request and
     * later requests reuse it.
     */
    public final GraphNode addNode(Coordinate coordinate) {
        GraphNode node = (GraphNode) ((Map) this.primary).get(coordinate);
        if (node == null) {
            node = ((KmlExporter) this.secondary).createEndpoint(coordinate);
            ((Map) this.primary).put(coordinate, node);
        }
        return node;
    }

    /**
     * Kind 25. Links result edges around each node, then walks every area edge in the result that
     * has no ring yet into a maximal ring. Rings that touch themselves are split into minimal
     * rings, and holes still without a shell are placed in the tightest enclosing shell. Shells,
     * each carrying its holes, accumulate in secondary for buildPolygonList.
     */
    public final void buildPolygons(List dirEdges, Collection nodes) {
        for (GraphNode node : (Collection<GraphNode>) nodes) {
            ((DirectedEdgeStar) node.edges).linkResultEdges();
        }

        ArrayList maximalRings = new ArrayList<>();
        for (DirectedEdge dirEdge : (List<DirectedEdge>) dirEdges) {
            if (dirEdge.inResult && dirEdge.label.isArea() && dirEdge.edgeRing == null) {
                EdgeRing maximalRing = new MaximalRing(dirEdge, (GeometryFactory) this.primary);
                maximalRings.add(maximalRing);
                // Every edge along the new ring is flagged as in the result.
                DirectedEdge current = maximalRing.startEdge;
                do {
                    current.edge.inResult = true;
                    current = current.next;
                } while (current != maximalRing.startEdge);
            }
        }

        ArrayList freeHoles = new ArrayList<>();
        List shells = (List) this.secondary;
        ArrayList edgeRings = new ArrayList<>();
        Iterator iterator = maximalRings.iterator();
        while (iterator.hasNext()) {
            MaximalRing ring = (MaximalRing) iterator.next();
            // The degree is computed once per ring and cached; a negative value means it is not
            // yet computed.
            if (ring.maxNodeDegree < 0) {
                // twice the largest number of this ring's edges met at one node
                ring.maxNodeDegree = 0;
                DirectedEdge current = ring.startEdge;
                while (true) {
                    Iterator starEdges = ((DirectedEdgeStar) current.node.edges).iterator();
                    int count = 0;
                    while (starEdges.hasNext()) {
                        if (((DirectedEdge) starEdges.next()).edgeRing == ring) {
                            count++;
                        }
                    }
                    if (count > ring.maxNodeDegree) {
                        ring.maxNodeDegree = count;
                    }
                    current = current.next;
                    if (current == ring.startEdge) {
                        ring.maxNodeDegree *= 2;
                        break;
                    }
                }
            }

            // Above 2 means some node carries more than one of the ring's edges, so the ring
            // touches itself there and is split; example: one edge per node gives 1 * 2 = 2 and
            // the ring stays whole, while two edges at one node give 4.
            if (ring.maxNodeDegree > 2) {
                ring.linkMinimalRings();
                ArrayList minimalRings = new ArrayList<>();
                DirectedEdge current = ring.startEdge;
                do {
                    if (current.minEdgeRing == null) {
                        minimalRings.add(new MinimalRing(current, ring.geometryFactory));
                    }
                    current = current.next;
                } while (current != ring.startEdge);

                EdgeRing shell = null;
                int shellCount = 0;
                Iterator ringIterator = minimalRings.iterator();
                while (ringIterator.hasNext()) {
                    EdgeRing minimalRing = (MinimalRing) ringIterator.next();
                    if (!minimalRing.isHole) {
                        shellCount++;
                        shell = minimalRing;
                    }
                }

                // More than one shell among the minimal rings fails this assertion.
                com.vividsolutions.jts.util.Assert.isTrue(shellCount <= 1, "found two shells in MinimalEdgeRing list");
                if (shell != null) {
                    ringIterator = minimalRings.iterator();
                    while (ringIterator.hasNext()) {
                        EdgeRing minimalRing = (MinimalRing) ringIterator.next();
                        if (minimalRing.isHole) {
                            minimalRing.shell = shell;
                            shell.holes.add(minimalRing);
                        }
                    }
                    shells.add(shell);
                    continue;
                }
                // With no shell among them, all minimal rings wait as free holes for the
                // containment search below.
                freeHoles.addAll(minimalRings);
                continue;
            }
            edgeRings.add(ring);
        }

        // Unsplit rings are sorted by their hole flag: holes join the free holes, and the rest
        // become shells.
        for (EdgeRing edgeRing : (ArrayList<EdgeRing>) edgeRings) {
            if (edgeRing.isHole) {
                freeHoles.add(edgeRing);
                continue;
            }
            shells.add(edgeRing);
        }

        for (EdgeRing hole : (ArrayList<EdgeRing>) freeHoles) {
            // Holes already attached to a shell during splitting are skipped.
            if (hole.shell == null) {
                LinearRing holeRing = hole.ring;
                Envelope holeEnvelope = holeRing.getEnvelopeInternal();
                Coordinate firstPoint = holeRing.getCoordinateN(0);
                EdgeRing containingShell = null;
                Envelope shellEnvelope = null;
                // the smallest shell that contains the hole
                for (EdgeRing candidate : (List<EdgeRing>) shells) {
                    LinearRing candidateRing = candidate.ring;
                    Envelope candidateEnvelope = candidateRing.getEnvelopeInternal();
                    if (containingShell != null) {
                        shellEnvelope = containingShell.ring.getEnvelopeInternal();
                    }
                    // A candidate qualifies when its envelope covers the hole's, the hole's first
                    // point lies inside or on it, and it fits within the current best's envelope,
                    // so each qualifying candidate narrows the choice.
                    if (candidateEnvelope.contains(holeEnvelope)
                            && KmlExporter.isInteriorOrBoundary(firstPoint, candidateRing.getCoordinates())
                            && (containingShell == null || shellEnvelope.contains(candidateEnvelope))) {
                        containingShell = candidate;
                    }
                }
                // A hole that no shell encloses aborts the build with a TopologyException located
                // at its first point.
                if (containingShell == null) {
                    throw new TopologyException("unable to assign hole to a shell", (Coordinate) hole.points.get(0));
                }
                hole.shell = containingShell;
                containingShell.holes.add(hole);
            }
        }
    }

    /**
     * Recursively flattens nested lists: each sublist is unioned into one geometry, and items that
     * are not geometries become null, which union treats as absent. Example: [a, [b, c], "x"]
     * gives [a, union of b and c, null]; an empty sublist gives null.
     */
    public final ArrayList collectGeometries(List items) {
        ArrayList result = new ArrayList<>();
        for (Object item : items) {
            Geometry geometry;
            if (item instanceof List) {
                ArrayList nested = this.collectGeometries((List) item);
                geometry = this.unionRange(nested, 0, nested.size());
            } else {
                geometry = item instanceof Geometry ? (Geometry) item : null;
            }
            result.add(geometry);
        }
        return result;
    }

    /**
     * Returns a copy rather than the input when one side is null. Disjoint envelopes are merged
     * without overlay, and two single geometries are overlaid whole; otherwise only the parts
     * touching the shared envelope are overlaid, and the rest pass through untouched.
     */
    public final Geometry union(Geometry first, Geometry second) {
        if (first == null && second == null) {
            return null;
        }
        if (first == null) {
            return (Geometry) second.clone();
        }
        if (second == null) {
            return (Geometry) first.clone();
        }
        Envelope firstEnvelope = first.getEnvelopeInternal();
        Envelope secondEnvelope = second.getEnvelopeInternal();
        Geometry result;
        if (!firstEnvelope.intersects(secondEnvelope)) {
            result = GeometryCombiner.combine(first, second);
        } else if (first.getNumGeometries() <= 1 && second.getNumGeometries() <= 1) {
            result = unionPolygons(first, second);
        } else {
            Envelope common = firstEnvelope.intersection(secondEnvelope);
            ArrayList parts = new ArrayList<>();
            // Both split calls run before add, so parts already holds the untouched parts of both
            // inputs when the overlay result is appended last.
            parts.add(unionPolygons(this.splitByEnvelope(common, first, parts), this.splitByEnvelope(common, second, parts)));
            result = GeometryCombiner.combine(parts);
        }
        return result;
    }

    /**
     * Overlay can yield lower-dimensional pieces; only the polygons are kept, returned as a
     * Polygon when there is exactly one and as a MultiPolygon for any other count, including none.
     */
    public static Geometry unionPolygons(Geometry first, Geometry second) {
        Geometry result = first.union(second);
        if (!(result instanceof Polygonal)) {
            List polygons = PolygonExtracter.getPolygons(result);
            if (polygons.size() == 1) {
                result = (Polygon) polygons.get(0);
            } else {
                result = result.getFactory().createMultiPolygon(GeometryFactory.toPolygonArray(polygons));
            }
        }

        return result;
    }

    /**
     * Bounding boxes must overlap first; then the envelope, contains-point and
     * segment-intersection visitors are tried in that order, and the first that reports a hit
     * makes the result true. The result is false only when the boxes miss or all three report
     * nothing.
     */
    public static boolean intersectsPolygon(Polygon polygon, Geometry geometry) {
        ObjectHolder holder = new ObjectHolder(polygon);
        boolean result = false;
        if (((Envelope) holder.secondary).intersects(geometry.getEnvelopeInternal())) {
            EnvelopeIntersectsVisitor envelopeVisitor = new EnvelopeIntersectsVisitor((Envelope) holder.secondary);
            envelopeVisitor.applyTo(geometry);
            if (!envelopeVisitor.intersects) {
                ContainsPointVisitor pointVisitor = new ContainsPointVisitor((Polygon) holder.primary);
                pointVisitor.applyTo(geometry);
                if (!pointVisitor.containsPoint) {
                    SegmentIntersectionVisitor segmentVisitor = new SegmentIntersectionVisitor((Polygon) holder.primary);
                    segmentVisitor.applyTo(geometry);
                    if (!segmentVisitor.hasIntersection) {
                        return result;
                    }
                }
            }
            result = true;
        }

        return result;
    }

    /**
     * A zero offset returns the geometry without a pass. Otherwise the stored offset is copied
     * before negating, so primary keeps its sign for later calls, and the geometry is shifted in
     * place with its cached data reset.
     */
    public final Geometry translateNegated(Geometry geometry) {
        if (((Coordinate) this.primary).x != 0.0D || ((Coordinate) this.primary).y != 0.0D) {
            Coordinate offset = new Coordinate((Coordinate) this.primary);
            offset.x = -offset.x;
            offset.y = -offset.y;
            geometry.apply(new ObjectHolder(this, offset, 28));
            geometry.geometryChanged();
        }

        return geometry;
    }

    /**
     * Unions the half-open range from start to end by halving: ranges of one or two are unioned
     * directly, and larger ones split at the midpoint with the halves unioned. Indexes past the
     * list end read as null, and a single item comes back as a copy. Example: five items split
     * into [0,2) and [2,5), and the latter into [2,3) and [3,5).
     */
    public final Geometry unionRange(List geometries, int start, int end) {
        int count = end - start;
        if (count <= 1) {
            return this.union(start >= geometries.size() ? null : (Geometry) geometries.get(start), null);
        }
        if (count == 2) {
            Geometry first = start >= geometries.size() ? null : (Geometry) geometries.get(start);
            int next = start + 1;
            return this.union(first, next < geometries.size() ? (Geometry) geometries.get(next) : null);
        }
        int middle = (end + start) / 2;
        return this.union(this.unionRange(geometries, start, middle), this.unionRange(geometries, middle, end));
    }

    /**
     * Parts whose envelope meets the given envelope are gathered into one geometry by the factory
     * in secondary; all others are appended to outside, for the caller to combine unchanged.
     */
    public final Geometry splitByEnvelope(Envelope envelope, Geometry geometry, ArrayList outside) {
        ArrayList inside = new ArrayList<>();

        for (int i = 0; i < geometry.getNumGeometries(); ++i) {
            Geometry part = geometry.getGeometryN(i);
            if (part.getEnvelopeInternal().intersects(envelope)) {
                inside.add(part);
            } else {
                outside.add(part);
            }
        }

        return ((GeometryFactory) this.secondary).buildGeometry(inside);
    }

    /**
     * Kind 6 prints both insets. Kind 12 prints the tag's simple class name and the addParam
     * entries; for example, addParam(3, "size") then addParam(null, "tag") on a String tag gives
     * String{size=3, tag=null}.
     */
    @Override
    public final String toString() {
        StringBuilder builder;
        switch (this.kind) {

            case 6: {
                return "Bounds{lower=" + (Insets) this.primary + " upper=" + (Insets) this.secondary + "}";
            }
            case 12: {
                builder = new StringBuilder(100);
                builder.append(this.secondary.getClass().getSimpleName());
                builder.append('{');
                int size = ((List) this.primary).size();
                for (int i = 0; i < size; i++) {
                    builder.append((String) ((List) this.primary).get(i));
                    if (i < size - 1) builder.append(", ");
                }
                return builder.append('}').toString();
            }
            default: {
                return super.toString();
            }

        }
    }

    /**
     * Call after buildPolygons: builds one polygon per collected shell, with holes in the order
     * they were attached.
     */
    public final ArrayList buildPolygonList() {
        List shells = (List) this.secondary;
        ArrayList result = new ArrayList<>();

        for (EdgeRing shell : (List<EdgeRing>) shells) {
            GeometryFactory factory = (GeometryFactory) this.primary;
            ArrayList holes = shell.holes;
            LinearRing[] holeRings = new LinearRing[holes.size()];

            for (int i = 0; i < holes.size(); ++i) {
                holeRings[i] = ((EdgeRing) holes.get(i)).ring;
            }

            result.add(factory.createPolygon(shell.ring, holeRings));
        }

        return result;
    }

    /**
     * Kinds 20 and 22 and all other map-backed kinds iterate map values, which for TreeMap-backed
     * kinds come in key order; kind 21 iterates the edge list in insertion order.
     */
    public final Iterator iterator() {
        switch (this.kind) {

            case 20:
                return ((Map) this.primary).values().iterator();
            case 21:
                return ((List) this.primary).iterator();
            case 22:
                return ((Map) this.primary).values().iterator();
            default:
                return ((Map) this.primary).values().iterator();
        }
    }

    /**
     * Enables the emoji helper unless the attribute at index 14 is present and false; the array is
     * recycled in finally, so it is released even if reading throws.
     */
    public final void applyAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray array = ((EditText) this.primary).getContext().obtainStyledAttributes(attrs, StyleableIds.attrsTextAppearance, defStyleAttr, 0);
        boolean enabled = true;

        try {
            if (array.hasValue(14)) {
                enabled = array.getBoolean(14, true);
            }
        } finally {
            array.recycle();
        }

        ((EmojiEditTextHelper) this.secondary).setEnabled(enabled);
    }

    /**
     * Status 0 posts the typeface to the callback, and any other status posts a failure task
     * carrying that status; both go through the handler in secondary, so the callback runs on that
     * handler's thread.
     */
    public final void deliverResult(FontResult result) {
        int status = result.status;
        if (status == 0) {
            FontsContractCompat.FontRequestCallback callback = (FontsContractCompat.FontRequestCallback) this.primary;
            ((Handler) this.secondary).post(new FontResultTask(this, callback, result.typeface, 0));
        } else {
            FontsContractCompat.FontRequestCallback callback = (FontsContractCompat.FontRequestCallback) this.primary;
            ((Handler) this.secondary).post(new androidx.activity.FontFailureTask(status, 3, this, callback));
        }
    }
}
