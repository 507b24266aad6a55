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

/**
 * Handles map clicks, long clicks and marker clicks by toggling the selection of features in the
 * active layer of the table of contents. When nothing is hit, a long click may start creating a
 * feature instead.
 */
public final class FeatureSelector
  implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener
{
  public static final Log LOG = LogFactory.getLog(FeatureSelector.class);
  /**
   * Static, so it is shared by every instance. A query is reused only while calls come for an
   * equal point, and is rebuilt as soon as the point changes.
   */
  public static SelectionQuery cachedQuery = null;
  public final Activity activity;
  public final MapActivity mapHost;
  public final MapActivity mapHostRef;
  public final CrtdrdMapFragment mapFragment;
  public final int iconSize;
  public final LayerTocController sketch;
  public final DrawState drawState;
  public final GeometryFactory geometryFactory;
  public final SelectionManager selectionManager;
  public final SketchManager sketchManager;
  public final SelectionPresenter presenter;
  public final SelectionActionCallback actionCallback;
  
  public FeatureSelector(MapActivity paramMapActivity, Activity paramActivity, CrtdrdMapFragment paramCrtdrdMapFragment, LayerTocController paramLayerTocController, DrawState paramDrawState, SelectionManager paramSelectionManager, SketchManager paramSketchManager, SelectionPresenter paramSelectionPresenter)
  {
    geometryFactory = new GeometryFactory();
    actionCallback = new SelectionActionCallback(this);
    mapHost = paramMapActivity;
    mapHostRef = paramMapActivity;
    activity = paramActivity;
    mapFragment = paramCrtdrdMapFragment;
    sketch = paramLayerTocController;
    drawState = paramDrawState;
    selectionManager = paramSelectionManager;
    sketchManager = paramSketchManager;
    presenter = paramSelectionPresenter;
    // The icon size is 19 dp converted to pixels, with the cast truncating. Density 2.0 gives 38
    // and density 1.5 gives 28, since 28.5 is truncated.
    iconSize = (int) (paramCrtdrdMapFragment.getResources().getDisplayMetrics().density * 19.0F);
  }
  
  /**
   * Always returns a list, never null. It is empty when the point is null or the layer is
   * disabled, not selectable or hidden. The layer itself must not be null.
   */
  public final ArrayList<Feature> findFeaturesAt(LatLng paramLatLng, VectorialLayer paramVectorialLayer) {
    ArrayList<Feature> localArrayList = new ArrayList<Feature>();
    if ((paramLatLng != null) && (paramVectorialLayer.isEnabled()) && (paramVectorialLayer.isSelectable()) && (paramVectorialLayer.isVisible()))
    {
      // Geometry, tolerance area and tolerance are read from one cached query built for this exact
      // point.
      if ((cachedQuery == null) || (!cachedQuery.point.equals(paramLatLng))) {
        cachedQuery = new SelectionQuery(this, paramLatLng);
      }
      Geometry localGeometry1 = cachedQuery.geom;
      if ((cachedQuery == null) || (!cachedQuery.point.equals(paramLatLng))) {
        cachedQuery = new SelectionQuery(this, paramLatLng);
      }
      Geometry localGeometry2 = cachedQuery.geomTolerance;
      if (!cachedQuery.point.equals(paramLatLng)) {
        cachedQuery = new SelectionQuery(this, paramLatLng);
      }
      double d1 = cachedQuery.tolerance;
      List<Feature> localList = paramVectorialLayer.getFeatures();
      if (localList != null) {
        for (Feature localFeature : localList) {
          // Holes below the 1.0E-8 threshold are dropped before testing. A feature whose cleaned
          // geometry is null is skipped.
          Geometry localGeometry3 = GeometryUtils.removeSmallHoles(localFeature.getGeometry(), 1.0E-008D);
          if (localGeometry3 == null) {
            continue;
          }
          boolean intersects;
          // Without a query geometry, no feature matches.
          if (localGeometry1 != null) {
            if (!(localGeometry3 instanceof Point)) {
              // without a precomputed tolerance area, buffer the query point
              intersects = localGeometry3.intersects(localGeometry2 == null ? localGeometry1.buffer(d1) : localGeometry2);
            } else {
              // A point feature matches when its distance is at most the tolerance, so a point
              // lying exactly at the tolerance counts.
              intersects = localGeometry3.distance(localGeometry1) <= d1;
            }
          } else {
            intersects = false;
          }
          if (intersects) {
            localArrayList.add(localFeature);
          }
        }
      }
    }
    return localArrayList;
  }

  /**
   * iTipo is 1 for a click, 2 for a long click and 3 for a marker click. Every feature hit has its
   * selection toggled. Only a long click on an empty spot can lead to creation.
   */
  public final void selectAt(LatLng paramLatLng, int iTipo)
  {
    MapActivity localMapActivity = mapHostRef;
    SelectionManager localSelectionManager = selectionManager;
    Context localContext = mapHost;
    Layer localLayer = sketch.activeLayer;
    if ((paramLatLng != null) && (localLayer != null) && (localLayer instanceof VectorialLayer))
    {
      // Counts the features hit. It stays 0 when nothing is hit, when the layer is not selectable,
      // or when an exception occurs before the first hit.
      int i = 0;
      try
      {
        if ((localLayer.isEnabled()) && (localLayer.isSelectable()) && (localLayer.isVisible()))
        {
          VectorialLayer localVectorialLayer2 = (VectorialLayer)localLayer;
          if ((cachedQuery == null) || (!cachedQuery.point.equals(paramLatLng))) {
            cachedQuery = new SelectionQuery(this, paramLatLng);
          }
          // Used only to choose among several reloaded records for one feature.
          Geometry localGeometry = cachedQuery.geom;
          Iterator<Feature> localIterator2 = findFeaturesAt(paramLatLng, localVectorialLayer2).iterator();
          while (localIterator2.hasNext())
          {
            Feature localFeature = localIterator2.next();
            // Counted before toggling, so deselecting a feature also counts as a hit and
            // suppresses the creation path.
            i++;
            if (((FeatureSelectionManager)localSelectionManager).isSelected(localFeature))
            {
              // already selected: remove it from the selection of its layer
              FeatureSelectionManager localFeatureSelectionManager = (FeatureSelectionManager)localSelectionManager;
              // Deselection happens only when both ids are non-null. Ids are compared ignoring
              // case, and every matching entry is removed.
              String featureId = localFeature.getId();
              String layerId = localVectorialLayer2.getId();
              if ((featureId != null) && (layerId != null))
              {
                List localSelected = (List)localFeatureSelectionManager.selectedFeatures.get(layerId);
                if (localSelected != null)
                {
                  Iterator localIterator1 = localSelected.iterator();
                  while (localIterator1.hasNext()) {
                    if (featureId.equalsIgnoreCase(((Feature)localIterator1.next()).getId())) {
                      localIterator1.remove();
                    }
                  }
                }
                localFeatureSelectionManager.updateActionModeTitle(layerId);
              }
            }
            else
            {
              // The action mode is started only for the first selection while no refresh is
              // pending. Later additions reuse it.
              if (!((FeatureSelectionManager)localSelectionManager).refreshPending)
              {
                ActionMode localActionMode = activity.startActionMode(actionCallback);
                ((FeatureSelectionManager)localSelectionManager).actionMode = localActionMode;
              }
              ((FeatureSelectionManager)localSelectionManager).refreshPending = true;
              Filter localFilter = new Filter();
              // The feature is reloaded by pk_id in SRID 4326, so its geometry and data come from
              // the store.
              localFilter.setParameter("pk_id", localFeature.getId());
              CrtDaoFactory.getInstance(localMapActivity);
              OverlapFeatureDAO localFeatureDao = CrtDaoFactory.resolveVectorFeatureDao(localVectorialLayer2);
              List localResults;
              if ((localFeatureDao instanceof AbstractPhotoDAO))
              {
                localResults = ((AbstractPhotoDAO)localFeatureDao).search(4326, localVectorialLayer2, localFilter, false);
              }
              else
              {
                localResults = ((BaseSpatiaLiteFeatureDAO)localFeatureDao).search(4326, localVectorialLayer2, localFilter, false);
              }
              if ((localResults != null) && (!localResults.isEmpty()))
              {
                int j = localResults.size();
                // A single result is copied as is. With several results, the last one intersecting
                // the query geometry wins, and if none intersects the feature is unchanged. A
                // feature with null or empty results is still added.
                if (j == 1)
                {
                  Feature localFeature3 = (Feature)localResults.get(0);
                  localFeature.setGeometry(localFeature3.getGeometry());
                  localFeature.setData(localFeature3.getData());
                }
                else
                {
                  for (Feature localFeature3 : (List<Feature>)localResults) {
                    if (localGeometry.intersects(localFeature3.getGeometry())) {
                      localFeature.setGeometry(localFeature3.getGeometry());
                      localFeature.setData(localFeature3.getData());
                    }
                  }
                }
              }
              localSelectionManager.addFeature2Selection(localFeature, localVectorialLayer2.getId());
            }
            // Repainting and menu invalidation run once per feature hit, not once per call.
            mapFragment.repaintSelection();
            activity.invalidateOptionsMenu();
            ActionMode localActionMode2 = ((FeatureSelectionManager)localSelectionManager).actionMode;
            if (localActionMode2 != null) {
              localActionMode2.invalidate();
            }
          }
          // Once the layer has no selection left, the action mode is closed and the pending flag
          // cleared, so the next selection opens a new action mode.
          if (((FeatureSelectionManager)localSelectionManager).countSelected(localVectorialLayer2.getId()) <= 0)
          {
            FeatureSelectionManager localFeatureSelectionManager = (FeatureSelectionManager)localSelectionManager;
            ActionMode localActionMode3 = localFeatureSelectionManager.actionMode;
            if (localActionMode3 != null) {
              localActionMode3.finish();
              localFeatureSelectionManager.actionMode = null;
            }
            ((FeatureSelectionManager)localSelectionManager).refreshPending = false;
          }
        }
      }
      catch (Exception localException1)
      {
        // Errors are logged and shown together with the layer name. The hit count keeps the value
        // it had reached.
        LOG.error("Error al seleccionar entidades", localException1);
        Toast.makeText(localContext, localContext.getResources().getString(R.string.error_selection) + " " + localLayer.getName(), Toast.LENGTH_SHORT).show();
      }
      if (i == 0)
      {
        boolean created;
        // Creation requires a long click on a visible layer that allows creation, with no
        // selection pending.
        if ((localLayer.isCanCreate()) && (localLayer.isVisible()) && (iTipo == 2) && (!((FeatureSelectionManager)localSelectionManager).refreshPending))
        {
          VectorialLayer localVectorialLayer1 = (VectorialLayer)localLayer;
          // Types 10 and 40 start a point or a photo point at the pressed location, and types 20
          // and 30 open the line and polygon menus. Any other type creates nothing and falls
          // through to the message.
          if (localVectorialLayer1.getVectorialType() == 10) {
            localMapActivity.startCreatePoint(paramLatLng);
            created = true;
          } else if (localVectorialLayer1.getVectorialType() == 20) {
            localMapActivity.showLineCreationMenu(localLayer);
            created = true;
          } else if (localVectorialLayer1.getVectorialType() == 40) {
            localMapActivity.startPhotoPoint(paramLatLng);
            created = true;
          } else if (localVectorialLayer1.getVectorialType() != 30) {
            created = false;
          } else {
            localMapActivity.showPolygonCreationMenu(localLayer);
            created = true;
          }
        }
        else
        {
          created = false;
        }
        if (!created)
        {
          StringBuilder localStringBuilder;
          Resources localResources;
          int messageId;
          // The message differs depending on whether the layer is selectable. For an unselectable
          // layer the hit count is always 0, so this message always shows unless a long click
          // starts creation.
          if (localLayer.isSelectable()) {
            localStringBuilder = new StringBuilder();
            localResources = localContext.getResources();
            messageId = R.string.selection_0selected;
          } else {
            localStringBuilder = new StringBuilder();
            localResources = localContext.getResources();
            messageId = R.string.layer_noselectable;
          }
          Toast.makeText(localContext, localStringBuilder.append(localResources.getString(messageId)).append(" ").append(localLayer.getName()).toString(), Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  /**
   * The presenter must be a MapActivity, or this cast throws.
   */
  public void onMapClick(LatLng paramLatLng)
  {
    ((MapActivity)presenter).restoreFollowup();
    selectAt(paramLatLng, 1);
  }

  public void onMapLongClick(LatLng paramLatLng)
  {
    ((MapActivity)presenter).restoreFollowup();
    selectAt(paramLatLng, 2);
  }

  public boolean onMarkerClick(Marker paramMarker)
  {
    ((MapActivity)presenter).restoreFollowup();
    selectAt(paramMarker.getPosition(), 3);
    // Returning true consumes the marker click, so the map's default marker handling does not run.
    return true;
  }
}
