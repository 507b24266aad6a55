/*
 * Turns map taps, long presses and marker taps into feature selection on the active layer. Each
 * event calls selectAt with a type code of 1, 2 or 3. selectAt uses findFeaturesAt to collect the
 * layer's features near the point and toggles each hit in or out of the FeatureSelectionManager.
 * Newly selected features are reloaded from the layer's data access object, and the selection
 * action mode is started or finished as the selection fills or empties. The query geometry and
 * tolerance for a point live in the static cachedQuery, which is reused while the same point is
 * queried. When nothing is hit, a long press may start creating a feature; otherwise a short
 * message is shown.
 */
package app.mapedit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.ActionMode;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import es.vellanor.ita.crtdrd.photos.dao.impl.AbstractPhotoDAO;

import app.dao.CrtDaoFactory;
import app.draw.DrawState;
import app.geom.GeometryUtils;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.presenter.SelectionPresenter;
import app.selection.FeatureSelectionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class FeatureSelector
  implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener
{
  public static final Log LOG = LogFactory.getLog(FeatureSelector.class);
  /**
   * Shared by all instances because it is static; it is rebuilt whenever a query arrives for a
   * different point, so repeated calls for one point reuse its geometry, tolerance area and
   * tolerance.
   */
  public static SelectionQuery cachedQuery = null;
  public final Activity activity;
  public final MapActivity mapHost;
  public final MapActivity mapHostRef;
  public final CrtdrdMapFragment mapFragment;
  public final int iconSize;
  public final LayerTocController layerToc;
  public final DrawState drawState;
  public final GeometryFactory geometryFactory;
  public final SelectionManager selectionManager;
  public final SketchManager sketchManager;
  public final SelectionPresenter presenter;
  public final SelectionActionCallback actionCallback;
  
  public FeatureSelector(MapActivity mapActivity, Activity activity, CrtdrdMapFragment mapFragment, LayerTocController layerToc, DrawState drawState, SelectionManager selectionManager, SketchManager sketchManager, SelectionPresenter presenter)
  {
    geometryFactory = new GeometryFactory();
    actionCallback = new SelectionActionCallback(this);
    mapHost = mapActivity;
    mapHostRef = mapActivity;
    this.activity = activity;
    this.mapFragment = mapFragment;
    this.layerToc = layerToc;
    this.drawState = drawState;
    this.selectionManager = selectionManager;
    this.sketchManager = sketchManager;
    this.presenter = presenter;
    // Nineteen density-independent units scaled to pixels; on a screen with density 2.0 this gives
    // 38.
    iconSize = (int) (mapFragment.getResources().getDisplayMetrics().density * 19.0F);
  }
  
  /**
   * Returns an empty list when the point is null or the layer is disabled, not selectable or
   * hidden; the layer is dereferenced once the point is non-null, so it must not be null.
   */
  public final ArrayList<Feature> findFeaturesAt(LatLng point, VectorialLayer layer) {
    ArrayList<Feature> hits = new ArrayList<Feature>();
    if ((point != null) && (layer.isEnabled()) && (layer.isSelectable()) && (layer.isVisible()))
    {
      if ((cachedQuery == null) || (!cachedQuery.point.equals(point))) {
        cachedQuery = new SelectionQuery(this, point);
      }
      Geometry queryGeometry = cachedQuery.geom;
      if ((cachedQuery == null) || (!cachedQuery.point.equals(point))) {
        cachedQuery = new SelectionQuery(this, point);
      }
      Geometry toleranceArea = cachedQuery.geomTolerance;
      if (!cachedQuery.point.equals(point)) {
        cachedQuery = new SelectionQuery(this, point);
      }
      double tolerance = cachedQuery.tolerance;
      List<Feature> layerFeatures = layer.getFeatures();
      if (layerFeatures != null) {
        for (Feature feature : layerFeatures) {
          // Features whose geometry comes back null from removeSmallHoles are skipped and never
          // count as hits.
          Geometry geometry = GeometryUtils.removeSmallHoles(feature.getGeometry(), 1.0E-008D);
          if (geometry == null) {
            continue;
          }
          boolean intersects;
          // Points match when their distance to the query geometry is within the tolerance, and
          // other geometries match when they intersect the tolerance area. With a tolerance of 5
          // units, a point 4 units away is a hit and one 6 units away is not. A null query
          // geometry matches nothing.
          if (queryGeometry != null) {
            if (!(geometry instanceof Point)) {
              // without a precomputed tolerance area, buffer the query point
              intersects = geometry.intersects(toleranceArea == null ? queryGeometry.buffer(tolerance) : toleranceArea);
            } else {
              intersects = geometry.distance(queryGeometry) <= tolerance;
            }
          } else {
            intersects = false;
          }
          if (intersects) {
            hits.add(feature);
          }
        }
      }
    }
    return hits;
  }

  /**
   * iTipo gives the source of the event: 1 for a map click, 2 for a long click and 3 for a marker
   * click; only 2 can start feature creation when nothing is hit.
   */
  public final void selectAt(LatLng point, int iTipo)
  {
    MapActivity mapActivity = mapHostRef;
    SelectionManager selectionManager = this.selectionManager;
    Context context = mapHost;
    Layer layer = layerToc.activeLayer;
    // Without a point, or with a missing or non-vectorial active layer, nothing happens and no
    // message is shown.
    if ((point != null) && (layer != null) && (layer instanceof VectorialLayer))
    {
      // hitCount grows before each hit is handled. It stays 0 only when no feature was found, the
      // layer failed its checks, or an exception came before the first hit.
      int hitCount = 0;
      try
      {
        if ((layer.isEnabled()) && (layer.isSelectable()) && (layer.isVisible()))
        {
          VectorialLayer vectorialLayer = (VectorialLayer)layer;
          if ((cachedQuery == null) || (!cachedQuery.point.equals(point))) {
            cachedQuery = new SelectionQuery(this, point);
          }
          Geometry queryGeometry = cachedQuery.geom;
          Iterator<Feature> hitIterator = findFeaturesAt(point, vectorialLayer).iterator();
          while (hitIterator.hasNext())
          {
            Feature feature = hitIterator.next();
            hitCount++;
            // Each hit toggles: a selected feature is removed and any other is added, so tapping
            // the same spot twice undoes the first tap.
            if (((FeatureSelectionManager)selectionManager).isSelected(feature))
            {
              // already selected: remove it from the selection of its layer
              FeatureSelectionManager featureSelectionManager = (FeatureSelectionManager)selectionManager;
              String featureId = feature.getId();
              String layerId = vectorialLayer.getId();
              if ((featureId != null) && (layerId != null))
              {
                List selected = (List)featureSelectionManager.selectedFeatures.get(layerId);
                if (selected != null)
                {
                  Iterator selectedIterator = selected.iterator();
                  while (selectedIterator.hasNext()) {
                    // Ids are compared ignoring case, and every entry with a matching id is
                    // removed, not just the first.
                    if (featureId.equalsIgnoreCase(((Feature)selectedIterator.next()).getId())) {
                      selectedIterator.remove();
                    }
                  }
                }
                featureSelectionManager.updateActionModeTitle(layerId);
              }
            }
            else
            {
              // refreshPending marks that the selection action mode is already running, so the
              // mode starts only with the first added feature; it is cleared below once the
              // layer's selection is empty.
              if (!((FeatureSelectionManager)selectionManager).refreshPending)
              {
                ActionMode actionMode = activity.startActionMode(actionCallback);
                ((FeatureSelectionManager)selectionManager).actionMode = actionMode;
              }
              ((FeatureSelectionManager)selectionManager).refreshPending = true;
              // The feature is reloaded by its pk_id so the selection holds the stored geometry
              // and data; photo layers search through the photo DAO and all others through the
              // SpatiaLite one.
              Filter filter = new Filter();
              filter.setParameter("pk_id", feature.getId());
              CrtDaoFactory.getInstance(mapActivity);
              OverlapFeatureDAO featureDao = CrtDaoFactory.resolveVectorFeatureDao(vectorialLayer);
              List results;
              if ((featureDao instanceof AbstractPhotoDAO))
              {
                results = ((AbstractPhotoDAO)featureDao).search(4326, vectorialLayer, filter, false);
              }
              else
              {
                results = ((BaseSpatiaLiteFeatureDAO)featureDao).search(4326, vectorialLayer, filter, false);
              }
              if ((results != null) && (!results.isEmpty()))
              {
                int resultCount = results.size();
                // A single result is copied directly. With several results, each one whose
                // geometry intersects the query geometry is copied in turn, so the last
                // intersecting one wins; if none intersects, the feature keeps its own values.
                if (resultCount == 1)
                {
                  Feature result = (Feature)results.get(0);
                  feature.setGeometry(result.getGeometry());
                  feature.setData(result.getData());
                }
                else
                {
                  for (Feature result : (List<Feature>)results) {
                    if (queryGeometry.intersects(result.getGeometry())) {
                      feature.setGeometry(result.getGeometry());
                      feature.setData(result.getData());
                    }
                  }
                }
              }
              // The feature is added even when the search found nothing, keeping its in-memory
              // geometry and data.
              selectionManager.addFeature2Selection(feature, vectorialLayer.getId());
            }
            // Repainting and invalidating the menus after every hit keeps the map and the action
            // mode in step with the current selection.
            mapFragment.repaintSelection();
            activity.invalidateOptionsMenu();
            ActionMode actionMode = ((FeatureSelectionManager)selectionManager).actionMode;
            if (actionMode != null) {
              actionMode.invalidate();
            }
          }
          // An empty selection for the layer finishes the action mode and clears refreshPending,
          // so the next added feature starts a new mode.
          if (((FeatureSelectionManager)selectionManager).countSelected(vectorialLayer.getId()) <= 0)
          {
            FeatureSelectionManager featureSelectionManager = (FeatureSelectionManager)selectionManager;
            ActionMode actionMode = featureSelectionManager.actionMode;
            if (actionMode != null) {
              actionMode.finish();
              featureSelectionManager.actionMode = null;
            }
            ((FeatureSelectionManager)selectionManager).refreshPending = false;
          }
        }
      }
      catch (Exception e)
      {
        // The error is logged and shown with the layer name; processing stops at the failing hit,
        // and hits already toggled stay as they are.
        LOG.error("Error al seleccionar entidades", e);
        Toast.makeText(context, context.getResources().getString(R.string.error_selection) + " " + layer.getName(), Toast.LENGTH_SHORT).show();
      }
      if (hitCount == 0)
      {
        boolean created;
        // Creation needs a long press (type 2) on a visible layer that allows creation, with no
        // selection in progress.
        if ((layer.isCanCreate()) && (layer.isVisible()) && (iTipo == 2) && (!((FeatureSelectionManager)selectionManager).refreshPending))
        {
          VectorialLayer vectorialLayer = (VectorialLayer)layer;
          // Types 10 and 40 start a point or a photo point at the pressed location, and types 20
          // and 30 open the line and polygon menus. Any other type creates nothing and falls
          // through to the message.
          if (vectorialLayer.getVectorialType() == 10) {
            mapActivity.startCreatePoint(point);
            created = true;
          } else if (vectorialLayer.getVectorialType() == 20) {
            mapActivity.showLineCreationMenu(layer);
            created = true;
          } else if (vectorialLayer.getVectorialType() == 40) {
            mapActivity.startPhotoPoint(point);
            created = true;
          } else if (vectorialLayer.getVectorialType() != 30) {
            created = false;
          } else {
            mapActivity.showPolygonCreationMenu(layer);
            created = true;
          }
        }
        else
        {
          created = false;
        }
        if (!created)
        {
          StringBuilder message;
          Resources resources;
          int messageId;
          // Selectable layers report that nothing was selected; other layers report that they
          // cannot be selected.
          if (layer.isSelectable()) {
            message = new StringBuilder();
            resources = context.getResources();
            messageId = R.string.selection_0selected;
          } else {
            message = new StringBuilder();
            resources = context.getResources();
            messageId = R.string.layer_noselectable;
          }
          Toast.makeText(context, message.append(resources.getString(messageId)).append(" ").append(layer.getName()).toString(), Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  /**
   * Each handler calls restoreFollowup on the presenter before selecting with its own type code.
   */
  public void onMapClick(LatLng point)
  {
    ((MapActivity)presenter).restoreFollowup();
    selectAt(point, 1);
  }

  public void onMapLongClick(LatLng point)
  {
    ((MapActivity)presenter).restoreFollowup();
    selectAt(point, 2);
  }

  public boolean onMarkerClick(Marker marker)
  {
    ((MapActivity)presenter).restoreFollowup();
    selectAt(marker.getPosition(), 3);
    // Returning true consumes the marker click, so the map skips its default marker behaviour.
    return true;
  }
}
