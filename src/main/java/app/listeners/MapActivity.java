/*
 * Runs the main map screen: initApp builds, in a fixed order, the layout, map fragment,
 * configuration files, preferences, security, sync, data repository, selection and navigation
 * managers, layer panel and the edit and draw tools, and the activity then routes menu actions,
 * activity results and lifecycle events to them. While the user browses, map touches go to
 * editTool. startOperation hands them to drawTool, turns off map gestures, locks the orientation
 * and takes a wake lock, and endOperation reverses each of those steps. Layer visibility, labels
 * and definition queries, the active layer, the camera extent history and the navigation target
 * survive recreation through the saved instance state. A b_insp filter, toggled from the menu and
 * kept in showpending_preference, decides whether only pending features or all features are drawn.
 */
package app.listeners;

import androidx.core.content.ContextCompat;
import app.dialog.AddRasterLayerDialog;
import app.dialog.AddSqliteLayerDialog;
import app.dialog.FragmentHelpers;
import app.dialog.SigpacSearchDialog;
import app.dialog.WelcomeDialog;
import app.feedback.FeedbackView;
import app.presenter.EditPresenter;
import app.presenter.SelectionPresenter;
import app.layer.LayerTocController;
import app.mapedit.FeatureSelector;
import app.mapedit.SketchEditor;
import app.draw.DrawState;
import app.dao.CrtDaoFactory;
import app.menu.BaseMenuAction;
import app.csvimport.CsvImportDialog;
import app.csvimport.RecfeImportDialog;
import app.bookmark.BookmarkStore;
import app.finisher2.ConfiguredFinisherFactory;
import app.bookmark2.BookmarkEditDialog;
import app.bookmark2.BookmarkListDialog;
import app.map.tools.MeasureTool;
import app.content.ContentUriSource;
import app.session.CerealSession;
import app.scanner.DocumentTreeLister;
import app.selection.FeatureSelectionManager;
import app.download.FileDownloader;
import app.geom.GeometryUtils;
import app.geom.StorageUtils;
import app.photo.metadata.PhotoLayerManager;
import app.model.FeatureRecord;
import app.camera.CameraParams;
import app.camera.ExtentEntry;
import app.sketch.tools.PhotoSketchTool;
import app.sketch.tools.PointSketchTool;
import app.sketch.tools.SketchToolBase;
import app.imports.TocAdapter;
import app.geo.tree.ClickListener;
import app.layout.GlobalLayoutListener;
import app.schema.ColumnDef;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import es.vellanor.ita.crtcyl.client.cmd.impl.CommandFactoryImpl;
import es.vellanor.ita.crtcyl.client.map.NavigationManager;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtcyl.client.security.SecurityManager;
import es.vellanor.ita.crtcyl.core.config.ConfigurationException;
import es.vellanor.ita.crtcyl.core.model.AggregatedLayer;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.security.credentials.Credentials;
import es.vellanor.ita.crtcyl.sync.config.SyncConfiguration;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.AboutActivity;
import es.vellanor.ita.crtdrd.GeneralSettingsActivity;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;
import es.vellanor.ita.crtdrd.client.dao.impl.QuerySqliteDAO;
import es.vellanor.ita.crtdrd.client.dao.impl.SigpacDAO;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import es.vellanor.ita.crtdrd.integracion.SyncManager;
import es.vellanor.ita.frmdrd.PictureListActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Subclasses supply initLayout, initListeners and initMenus, which initApp calls before any other
 * setup. The activity passes itself to tools and dialogs as the feedback view and as the edit and
 * selection presenter, so their progress, orientation and refresh requests come back to these
 * methods.
 */
public abstract class MapActivity extends Activity implements FeedbackView, EditPresenter, SelectionPresenter {
  /**
   * Set in onCreate to the newest instance. initRepository uses it as the context when it resolves
   * document paths.
   */
  static public MapActivity          instance                  = null;

  /**
   * Flag de tecla atrás
   */
  public boolean backPressed = false;
  /**
   * layout que muestra la ventana de carga
   */
  public FrameLayout loadingLayout;

  /**
   * The floating add button. updateEditButtonVisibility shows it only for an editable active
   * layer, and startOperation hides it while an operation runs.
   */
  public ImageView addButton;
  /**
   * Control de Log
   */
  public static final Log LOG = LogFactory.getLog(MapActivity.class);

  /**
   * Becomes true only after initApp has completed every step. onResume calls initApp on each
   * resume, and this flag turns those later calls into no-ops. After a ConfigurationException it
   * stays false, so the next resume runs the whole setup again.
   */
  public boolean initialized = false;
  public boolean layersLoaded = false;
  /**
   * Reset to true at the start of each initApp pass. onCreate cleans temporary and old log files
   * only while it is true, and otherwise finishes.
   */
  public boolean configReady = true;
  /**
   * Componente principal, sobre el que se controlan las capas y a partir del que se consigue el componente grafico
   */
  public CrtdrdMapFragment                 mapFragment               = null;
  /**
   * Built in initApp and passed to every sketch tool, the tool manager, the edit tool and the draw
   * tool, so all of them share one selection state.
   */
  public FeatureSelectionManager           featureSelector;
  public DrawState                         toolManager;
  /**
   * Componente desde el que se manejan las listas de categorias(Layer). y trabaja sobre la Layer seleccionada
   */
  public LayerTocController                      layerPanel;
  /**
   * Holds whether a navigation line is active, along with its source and target. The menu shows
   * the navigation items only while this reports navigating, and the target is saved with the
   * instance state and restored from it.
   */
  public NavigationManager                 navigationManager;
  public CrtDaoFactory                     daoFactory;

  /**
   * Receives map clicks and long clicks while no operation runs. endOperation puts it back into
   * the first three map listener slots.
   */
  public FeatureSelector editTool;
  /**
   * Receives every map listener slot between startOperation and endOperation. Its editing flag
   * decides whether the back key asks to cancel the sketch.
   */
  public SketchEditor drawTool;

  /**
   * The default shared preferences, assigned during initApp. They are null before that, which is
   * why most readers fall back to a default value when preferences is null.
   */
  public SharedPreferences preferences;
  public SyncManager syncManager;

  public DrawerLayout drawerLayout;

  /**
   * Chooses the text format in showCoordinates: degrees, minutes and seconds with a hemisphere
   * letter when true, rounded decimal degrees when false.
   */
  public boolean coordinatesInDms = true;

  public LinearLayout coordinatesLayout;

  public TextView latitudeText;

  public TextView longitudeText;

  public FrameLayout scaleLayout;

  public TextView scaleText;

  public FrameLayout followupLayout;

  public SecurityManager securityManager;

  public AlertDialog alertDialog;

  /**
   * Assigned only in onCreate, when a tool class arrives in the locationServiceBundle extra. The
   * tool is built there but never started there.
   */
  public BaseMenuAction activeOperation;

  public MapDrawerListener drawerToggle;

  public ImageView mapCenterImage;

  /**
   * The point stored by startPhotoPoint. The photo result handler later builds the photo sketch at
   * this point.
   */
  public LatLng lastLatLng;

  /**
   * Created in initApp as a screen-dim wake lock. It is acquired in startOperation and released in
   * endOperation and onPause.
   */
  public PowerManager.WakeLock wakeLock;

  /**
   * Records that onPause released a lock held by a running operation, so that onResume takes it
   * again. endOperation clears this flag so that an operation which has ended does not get its
   * lock back on the next resume.
   */
  private boolean wakeLockHeldOnPause = false;

  /**
   * Reads the bundle that saveLayerState stored under the layer id in the flat state bundle, so
   * state must not be null. A layer with no entry keeps its current values, and a key missing
   * inside an entry reads as false or null. Children of an aggregated layer are restored even when
   * the parent has no entry, because the recursion sits outside the layerState check.
   */
  public static void restoreLayerState(Layer layer, Bundle state) {
    if (layer != null) {
      Bundle layerState = state.getBundle(layer.getId());

      if (layerState != null) {
        layer.setVisible(layerState.getBoolean("stateLayerVisible"));
        layer.setDefinitionQuery(layerState.getString("stateLayerDefQuery"));
      }

      if (layer instanceof VectorialLayer) {
        if (layerState != null) {
          ((VectorialLayer) layer).setLabels(layerState.getBoolean("stateLayerLabels"));
        }
      } else if (layer instanceof AggregatedLayer) {
        List<Layer> aggregated = ((AggregatedLayer) layer).getLayers();

        for (Layer l : aggregated) {
          restoreLayerState(l, state);
        }
      }
    }
  }

  /**
   * Writes one bundle per layer, keyed by layer id, into the same flat state bundle. Children of
   * an aggregated layer go in beside their parent rather than nested under it, so two layers with
   * the same id overwrite each other. Visibility and definition query are stored for every layer,
   * labels only for vectorial layers, and a null layer writes nothing.
   */
  public static void saveLayerState(Layer layer, Bundle state) {
    if (layer == null) {
      return;
    }

    Bundle layerState = new Bundle();
    layerState.putBoolean("stateLayerVisible", layer.isVisible());

    if (layer instanceof VectorialLayer) {
      layerState.putBoolean("stateLayerLabels", ((VectorialLayer) layer).isLabels());
    } else if (layer instanceof AggregatedLayer) {
      List<Layer> aggregated = ((AggregatedLayer) layer).getLayers();

      for (Layer l : aggregated) {
        saveLayerState(l, state);
      }
    }

    layerState.putString("stateLayerDefQuery", layer.getDefinitionQuery());
    state.putBundle(layer.getId(), layerState);
  }

  /**
   * Restricts a table to features whose b_insp is null or 0 while keeping any query it already
   * has. A null or empty query becomes "b_insp is null or b_insp = 0", and "x=1" becomes "(b_insp
   * is null or b_insp = 0) and (x=1)". A query that already contains the condition is left as it
   * is, so a second call does not nest the condition again. The layer must not be null.
   */
  public static void applyBaseFilter(Table layer) {
    String originalFilter = null;

    if (layer.getDefinitionQuery() != null && !layer.getDefinitionQuery().equalsIgnoreCase("")) {
      originalFilter = layer.getDefinitionQuery();

      if (!originalFilter.contains("b_insp is null or b_insp = 0")) {
        layer.setDefinitionQuery("(b_insp is null or b_insp = 0) and (" + originalFilter + ")");
      }
    } else {
      layer.setDefinitionQuery("b_insp is null or b_insp = 0");
    }
  }

  /** Takes back what applyBaseFilter added: the layer keeps its own query, or none. */
  public static void removeBaseFilter(Table layer) {
    if (layer.getDefinitionQuery() != null) {
      String originalFilter = layer.getDefinitionQuery();

      // The bare condition on its own, which applyBaseFilter writes for a layer that had no query,
      // maps back to the empty query; this comparison ignores case. A null query also ends as "".
      if (!originalFilter.equalsIgnoreCase("b_insp is null or b_insp = 0")) {
        // Removes the base condition applyBaseFilter wrapped around the query. Example:
        // "(b_insp is null or b_insp = 0) and (x=1)" leaves "x=1". A query without that
        // wrapping is kept as it is.
        String prefix = "(b_insp is null or b_insp = 0) and (";

        if (originalFilter.startsWith(prefix) && originalFilter.endsWith(")")) {
          originalFilter = originalFilter.substring(prefix.length(), originalFilter.length() - 1);
        }

        layer.setDefinitionQuery(originalFilter);
      } else {
        layer.setDefinitionQuery("");
      }
    } else {
      layer.setDefinitionQuery("");
    }
  }

  /**
   * Activates the first layer, in map order, that is both enabled and listed in the table of
   * contents. The Google base-map layer is created disabled, so it is never chosen here. If no
   * layer qualifies, or there is no layer list, the active layer stays as it was.
   */
  public final void showFirstTocLayer() {
    // Capa activa por defecto
        List<Layer> layers = mapFragment.getLayers();

        if (layers != null) {
            for (Layer layer : layers) {
                if (layer.isEnabled() && layer.isShowOnTOC()) {
                    layerPanel.setActiveLayer(layer);
                    break;
                }
            }
        }
    }

  public final void setActionBarTitle(String title) {
    if (getActionBar() != null) {
      getActionBar().setTitle(title);
    }
  }

  /**
   * Hides the button first and shows it again only for an enabled, editable vectorial active
   * layer. Every other case, including a missing layer panel or no active layer, therefore ends
   * with the button hidden. endOperation calls this to bring the button back after startOperation
   * hid it.
   */
  public final void updateEditButtonVisibility() {
    if (addButton != null) {
      addButton.setVisibility(View.GONE);
    }
    if (layerPanel != null) {
      Layer layer = layerPanel.activeLayer;
      if (layer != null && layer instanceof VectorialLayer && layer.isEnabled() && layer.isEditable()) {
        if (addButton != null) {
          addButton.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  /**
   * Hands all six map listener slots to drawTool, so that map touches feed the operation instead
   * of feature selection. For a sketch tool it also starts an action mode on drawTool's activity,
   * stores that mode in the tool and sets drawTool.editing. Map gestures are turned off so that
   * dragging draws instead of panning, and the orientation is locked so the screen does not rotate
   * while the operation runs. endOperation undoes each of these steps.
   */
  public final void startOperation(BaseMenuAction tool) {
    if (addButton != null) {
      addButton.setVisibility(View.GONE);
    }

    mapFragment.setMapListeners(drawTool, drawTool, drawTool, drawTool, drawTool, drawTool);

    if (tool instanceof SketchToolBase) {
      SketchToolBase sketchTool = (SketchToolBase) tool;
      drawTool.sketchTool = sketchTool;

      Activity activity = drawTool.activity;
      drawTool.actionMode = activity.startActionMode(drawTool.actionCallback);

      // startActionMode may return null. In that case the invalidation and the close-button
      // listener are skipped, but the tool still receives the null mode and editing is still set.
      if (drawTool.actionMode != null) {
        drawTool.actionMode.invalidate();

        // Listener del botón de cierre del modo de acción.
        activity.findViewById(Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android"))
            .setOnClickListener(new ClickListener(drawTool, 12));
      }

      sketchTool.previousActionMode = drawTool.actionMode;
      drawTool.editing = true;
    }

    GoogleMap gMap = mapFragment.googleMap;

    if (gMap != null) {
      gMap.getUiSettings().setAllGesturesEnabled(false);
    }

    lockLandscape();

    // The wake lock is taken without a timeout and stays held until endOperation releases it;
    // onPause releases it and onResume takes it again.
    if (wakeLock != null && ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
      wakeLock.acquire();
    }
  }

  /**
   * Gives the first three listener slots back to editTool and clears the other three, turns
   * gestures back on, repaints, and restores the orientation from preferences. The wake lock is
   * released only while it is held and the WAKE_LOCK permission is granted.
   */
  public final void endOperation() {
    updateEditButtonVisibility();

    mapFragment.setMapListeners(editTool, editTool, editTool, null, null, null);

    GoogleMap gMap = mapFragment.googleMap;

    if (gMap != null) {
      gMap.getUiSettings().setAllGesturesEnabled(true);
    }

    refresh();
    unlockOrientation();

    wakeLockHeldOnPause = false;
    if (wakeLock != null && wakeLock.isHeld()) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
        wakeLock.release();
      }
    }
  }

  /**
   * In degrees-minutes-seconds mode the hemisphere letter comes only from the sign: a positive
   * latitude gets N, and zero or a negative value gets S; E and W follow the same rule. Decimal
   * mode rounds to eight places: 41.123456789 × 1e8 = 4112345678.9 rounds to 4112345679, and
   * dividing by 1e8 gives 41.12345679.
   */
  public final void showCoordinates(LatLng point) {
    if (coordinatesInDms) {
      String latitude = mapFragment.toDegreesMinutesSeconds(point.latitude);
      latitude += point.latitude > 0 ? " N" : " S";

      latitudeText.setText(getString(R.string.lat) + ": " + latitude);

      String longitude = mapFragment.toDegreesMinutesSeconds(point.longitude);
      longitude += point.longitude > 0 ? " E" : " W";

      longitudeText.setText(getString(R.string.lon) + ": " + longitude);
    } else {
      latitudeText.setText(getString(R.string.lat) + ": " + (Math.round(point.latitude * 100000000d) / 100000000d));
      longitudeText.setText(getString(R.string.lon) + ": " + (Math.round(point.longitude * 100000000d) / 100000000d));
    }
  }

  /**
   * Called from initApp right after initLayout and before initMenus. These hooks run again on each
   * pass until initialized becomes true.
   */
  public abstract void initListeners();
  public abstract void initLayout();

  /**
   * Builds a disabled, visible layer with id GMAPLAYER that stands for the Google base map, and
   * applies the stored map type to the map. The gmap_type_preference string, "2" by default, goes
   * straight to setMapType. A value of "0" also hides the layer and clears its description, a
   * value outside 0 to 4 keeps the "Mapa de Google" description, and a non-numeric value makes
   * parseInt throw.
   */
  public final void addGoogleMapLayer() {
    boolean createLayer = false;
    String id = "GMAPLAYER";
    String mapType = null;
    String description = null;
    // Map type ninguno = 0, normal = 1, satélite = 2, terreno = 3, hibrido = 4
    Layer layer = new Layer();
    layer.setEnabled(false);
    layer.setId(id);

    layer.setName("Mapa de Google");

    layer.setDescripcion("Mapa de Google");

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    if (preferences != null) {
      mapType = preferences.getString("gmap_type_preference", "2");
    } else {
      mapType = "2";
    }

    layer.setVisible(true);

    if ("0".equalsIgnoreCase(mapType)) {
      layer.setVisible(false);
      description = null;
      layer.setDescripcion(description);
    } else if ("1".equalsIgnoreCase(mapType)) {
      description = getString(R.string.map_type_normal);
      layer.setDescripcion(description);
    } else if ("2".equalsIgnoreCase(mapType)) {
      description = getString(R.string.map_type_satellite);
      layer.setDescripcion(description);
    } else if ("3".equalsIgnoreCase(mapType)) {
      description = getString(R.string.map_type_terrain);
      layer.setDescripcion(description);
    } else if ("4".equalsIgnoreCase(mapType)) {
      description = getString(R.string.map_type_hybrid);
      layer.setDescripcion(description);
    }

    if (this.mapFragment.googleMap != null) {
      this.mapFragment.googleMap.setMapType(Integer.parseInt(mapType));
    }

    if (this.mapFragment.mapController != null && this.mapFragment.mapController.getLayers() != null) {
      for (Layer l : this.mapFragment.mapController.getLayers()) {
        // createLayer turns true when the controller already lists a layer with this id, and in
        // that case nothing is appended. This lets initApp and reloadProject both call the method
        // without adding the layer twice.
        if (id.equalsIgnoreCase(l.getId())) {
          createLayer = true;

          break;
        }
      }
    }

    if (!createLayer && this.mapFragment.getLayers() != null) {
      this.mapFragment.getLayers().add(layer);
    }
  }

  /**
   * Copies the layers configuration file to its "bak" counterpart. initApp reaches this call only
   * after every earlier setup step succeeded, so the copy holds the last configuration that
   * started, and showLoadError offers it when loading fails. A failed copy is only logged.
   */
  public final void backupLayersConfig() {
    try {
      File configFile = new File(FileUtils2.buildFilePath(AppConstants.layersFile, "config"));
      File backupFile = new File(FileUtils2.buildFilePath(AppConstants.layersFile, "bak"));

      FileUtils2.copyFile(this, configFile, backupFile);
    } catch (IOException e) {
      LOG.error("Error al hacer copia de seguridad del fichero de Layers: ", e);
    }
  }

  /**
   * SCREEN_ORIENTATION_LOCKED keeps whatever orientation the screen has at this moment, portrait
   * included.
   */
  public final void lockLandscape() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
  }

  @Override
  public final void lockOrientation() {
    lockLandscape();
  }

  /**
   * Works like backupLayersConfig, but for the symbologies file.
   */
  public final void backupSymbologies() {
    try {
      File configFile = new File(FileUtils2.buildFilePath(AppConstants.symbologiesFile, "config"));
      File backupFile = new File(FileUtils2.buildFilePath(AppConstants.symbologiesFile, "bak"));

      FileUtils2.copyFile(this, configFile, backupFile);
    } catch (IOException e) {
      LOG.error("Error al hacer copia de seguridad del fichero de Symbologies: ", e);
    }
  }

  /**
   * Only the release of the back key is intercepted. While drawTool is editing, that release asks
   * for confirmation to cancel and consumes the event, so neither onBackPressed nor its
   * double-press exit runs. The key press itself, and every other key, go to the default dispatch.
   */
  @Override
  public final boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      // Capturar el botón físico.
      if (event.getAction() == KeyEvent.ACTION_UP) {
        boolean salida = false;
        if (drawTool.editing) {
          drawTool.confirmCancel();

          salida = true;
        }

        if (salida) {
          return true;
        } else {
          return super.dispatchKeyEvent(event);
        }
      }
    }

    return super.dispatchKeyEvent(event);
  }

  /**
   * Applies the orientation chosen in orientation_type_preference. The default "-1" is
   * SCREEN_ORIENTATION_UNSPECIFIED, which leaves the choice to the system. The stored string must
   * parse as an integer.
   */
  @Override
  public final void unlockOrientation() {
    setRequestedOrientation(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("orientation_type_preference", "-1")));
  }

  /**
   * showProgress and onCopyStart show this loading layer, and hideProgress and onDialogShown hide
   * it. All four do nothing until initApp has found the layout.
   */
  public final void showLoadingLayer() {
    if (loadingLayout != null) {
      loadingLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public final void showProgress() {
    showLoadingLayer();
  }

  @Override
  public final void hideProgress() {
    if (loadingLayout != null) {
      loadingLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onDialogShown() {
    hideProgress();
  }

  @Override
  public final void onCopyStart() {
    showProgress();
  }

  /**
   * Lists the lineCreationMenu items under the layer name. The polygon menu below differs only in
   * its item array and in the number it passes to DialogClickListener.
   */
  public final void showLineCreationMenu(Layer layer) {
    // Activar el modo de creación
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setTitle(layer.getName());
    builder.setItems(R.array.lineCreationMenu, new DialogClickListener(this, 0));
    builder.create().show();
  }

  /**
   * A null start point starts no operation.
   */
  public final void startCreatePoint(LatLng startPoint) {
    if (startPoint != null) {
      startOperation(new PointSketchTool(this, this, this, mapFragment, layerPanel, featureSelector, mapFragment.getSketchManager(), this, startPoint));
    }
  }

  public final void startPhotoPoint(LatLng place) {
    // The photo sketch is built at this place once the picture comes back (onActivityResult).
    lastLatLng = place;
    // The extra asks PictureListActivity for a photo. onActivityResult matches this request code
    // to build the photo sketch.
    startActivityForResult(new Intent(this, PictureListActivity.class).putExtra("TAKE_PHOTO_FOR_MARKER", true), 917754887);
  }

  public final void showPolygonCreationMenu(Layer layer) {
    // Activar el modo de creación
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setTitle(layer.getName());
    builder.setItems(R.array.polygonCreationMenu, new DialogClickListener(this, 1));
    builder.create().show();
  }

  /**
   * Acts only when followup_preference is stored as true, and then calls toggleFollowup, which
   * flips that stored value, rebuilds the menu and shows a toast.
   */
  public final void restoreFollowup() {
    // Followup
    boolean followup = preferences != null ? preferences.getBoolean("followup_preference", false) : false;

    if (followup) {
      toggleFollowup();
    }
  }

  /**
   * Applies the choice to every top-level layer without stopping early. It returns true when at
   * least one layer, at any depth, has a b_insp column. When showAll is true the base filter is
   * added, so only features with b_insp null or 0 stay visible; when false the filter is removed.
   */
  public final boolean applyShowPending(boolean showAll) {
    boolean result = false;
    List<Layer> layers = mapFragment.getLayers();

    if (layers != null) {
      for (Layer layer : layers) {
        if (applyLayerFilter(layer, showAll)) {
          result = true;
        }
      }
    }

    return result;
  }

  /**
   * Looks for a b_insp column, compared without case, only in layers served by a SpatiaLite DAO
   * other than QuerySqliteDAO; layers with any other DAO are never filtered. An aggregated layer
   * filters every child and reports true if any child matched. An error while resolving the DAO or
   * reading the columns is logged, and the layer counts as not filtered.
   */
  public final boolean applyLayerFilter(Layer layer, boolean showAll) {
    if (layer == null) {
      return false;
    }

    boolean result = false;

    if (layer instanceof VectorialLayer) {
      VectorialLayer vlayer = (VectorialLayer) layer;

      try {
        boolean b_insp = false;

        CrtDaoFactory.getInstance(this);
        OverlapFeatureDAO dao = CrtDaoFactory.resolveVectorFeatureDao(vlayer);

        if (dao instanceof BaseSpatiaLiteFeatureDAO && !(dao instanceof QuerySqliteDAO)) {
          List<ColumnDef> attributes = ((BaseSpatiaLiteFeatureDAO) dao).getSqliteFields(vlayer);

          if (attributes != null) {
            for (ColumnDef att : attributes) {
              if ("b_insp".equalsIgnoreCase(att.name)) {
                b_insp = true;

                break;
              }
            }
          }
        }

        if (b_insp) {
          result = true;

          if (showAll) {
            applyBaseFilter(vlayer);
          } else {
            removeBaseFilter(vlayer);
          }
        }
      } catch (Exception e) {
        LOG.error("Error al establecer filtro en showAll", e);
      }
    } else if (layer instanceof AggregatedLayer) {
      boolean anyMatch = false;
      List<Layer> layers = ((AggregatedLayer) layer).getLayers();

      if (layers != null) {
        for (Layer child : layers) {
          if (applyLayerFilter(child, showAll)) {
            anyMatch = true;
          }
        }
      }

      if (anyMatch) {
        result = true;
      }
    }

    return result;
  }

  /**
   * Dispatches on the request code: the photo code comes from startPhotoPoint, and the settings
   * code from the settings menu item. In the file-picker cases a null Uri returns at once, and a
   * path that cannot be resolved ends with an error toast or with nothing.
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      // On success the returned credentials start the security context, so data must not be null.
      // On refusal the account is marked as denied and a long toast asks the user to accept the
      // permission.
      case 318545142: {
        if (resultCode == Activity.RESULT_OK) {
          Credentials credentials = (Credentials) data.getSerializableExtra("credentials");
          this.securityManager.initSecurityContext(credentials);
        } else {
          this.securityManager.setAccountPermissionDenied();

          Toast
              .makeText(this,
                  this.getString(R.string.mustacceptthispermission), Toast.LENGTH_LONG).show();
        }
        break;
      }
      // Any extension other than CRTD is refused, but a file with no extension, or an empty one,
      // is accepted. Accepted files go to FileDownloader with the project directory under external
      // storage as the target. A null path or a cancelled pick does nothing.
      case 725353137: {
        if (resultCode == RESULT_OK) {
          Uri uri = data.getData();

          if (uri != null) {
            String path = FileUtils2.getPathFromUri(this, uri);

            if (path != null) {
              File file = new File(path);
              String fileExtension = FileUtils2.getFileExtension(file);

              if (fileExtension != null && !fileExtension.isEmpty() && !"CRTD".equalsIgnoreCase(fileExtension)) {
                Toast.makeText(this, getString(R.string.error_fileload_extension) + " CRTD", Toast.LENGTH_SHORT).show();
              } else {
                FileDownloader.download(Uri.fromFile(file), StorageUtils.findExternalStoragePath() + File.separator + AppConstants.projectDir, this, true, true);
              }
            }
          }
        }

        break;
      }
      // A CSV file opens RecfeImportDialog with the static importTable, which must hold a
      // VectorialLayer when the result arrives or the cast throws. In this case a null Uri or an
      // empty path shows nothing, and only a cancelled pick shows the generic error.
      case 711353137: {
        if (resultCode == RESULT_OK) {
          Uri uri = data.getData();

          if (uri != null) {
            String path = FileUtils2.getPathFromUri(this, uri);

            if (path != null && path.length() > 0) {
              File file = new File(path);
              String fileExtension = FileUtils2.getFileExtension(file);

              if ("CSV".equalsIgnoreCase(fileExtension)) {
                new RecfeImportDialog(this, this, this, (VectorialLayer) com.vividsolutions.jts.util.MultiUseHelper.importTable, uri).show();
              } else {
                Toast.makeText(this, getString(R.string.error_fileimport_extension) + " CSV", Toast.LENGTH_SHORT).show();
              }
            }
          }
        } else {
          Toast.makeText(this, getString(R.string.error_fileimport_generic), Toast.LENGTH_SHORT).show();
        }

        break;
      }
      // Uses the same CSV check but opens CsvImportDialog. Here a path that cannot be resolved, or
      // a cancelled pick, shows the generic import error.
      case 757753137: {
        if (resultCode == RESULT_OK) {
          Uri uri = data.getData();
          if (uri == null) {
            return;
          }

          String path = FileUtils2.getPathFromUri(this, uri);

          if (path != null) {
            File file = new File(path);
            String fileExtension = FileUtils2.getFileExtension(file);

            if ("CSV".equalsIgnoreCase(fileExtension)) {
              new CsvImportDialog(this, this, this, (VectorialLayer) com.vividsolutions.jts.util.MultiUseHelper.importTable, uri).show();
            } else {
              Toast.makeText(this, getString(R.string.error_fileimport_extension) + " CSV", Toast.LENGTH_SHORT).show();
            }
          } else {
            Toast.makeText(this, getString(R.string.error_fileimport_generic), Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(this, getString(R.string.error_fileimport_generic), Toast.LENGTH_SHORT).show();
        }

        break;
      }
      // The extension is read from the Uri string first and, when that gives nothing, from the
      // resolved file path, so a content Uri without a visible extension is still checked by its
      // file name. Only SQLITE opens AddSqliteLayerDialog, which receives the Uri rather than the
      // path.
      case 780350117: {
        if (resultCode == RESULT_OK) {
          Uri uri = data.getData();
          if (uri == null) {
            return;
          }

          String path = FileUtils2.getPathFromUri(this, uri);

          if (path != null) {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            fileExtension = StringUtils.isEmpty(fileExtension) ? FileUtils2.getFileExtension(new File(path)) : fileExtension;

            if ("SQLITE".equalsIgnoreCase(fileExtension)) {
              new AddSqliteLayerDialog(this, this.mapFragment, uri).show();
            } else {
              Toast.makeText(this, getString(R.string.error_fileload_extension) + " SQLITE", Toast.LENGTH_SHORT).show();
            }
          } else {
            Toast.makeText(this, getString(R.string.error_createlayer_fromsqlite), Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(this, getString(R.string.error_createlayer_fromsqlite), Toast.LENGTH_SHORT).show();
        }

        break;
      }
      // Accepts MBTILES or SQLITE, checked on the resolved path only, and opens
      // AddRasterLayerDialog with the Uri.
      case 785657117: {
        if (resultCode == RESULT_OK) {
          Uri uri = data.getData();
          if (uri == null) {
            return;
          }

          String path = FileUtils2.getPathFromUri(this, uri);

          if (path != null) {
            String fileExtension = FileUtils2.getFileExtension(new File(path));

            if ("MBTILES".equalsIgnoreCase(fileExtension) || "SQLITE".equalsIgnoreCase(fileExtension)) {
              new AddRasterLayerDialog(this, uri).show();
            } else {
              Toast.makeText(this, getString(R.string.error_fileload_extension) + " MBTILES " + getString(R.string.error_fileload_or) + " SQLITE", Toast.LENGTH_SHORT).show();
            }
          } else {
            Toast.makeText(this, getString(R.string.error_createlayer_fromsqlite), Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(this, getString(R.string.error_createlayer_fromsqlite), Toast.LENGTH_SHORT).show();
        }

        break;
      }
      // On success the PICTURE_PATH extra is read without a null check. A cancelled capture starts
      // no operation.
      case 917754887: {
        if (resultCode == RESULT_OK) {
          // Se ha obtenido la foto correctamente con la cámara.
          String picturePath = data.getStringExtra("PICTURE_PATH");
          // The photo sketch is placed at lastLatLng, the point startPhotoPoint stored.
          File file = new File(picturePath);

          // Crear una geografía en sketch con la imagen.
          startOperation(new PhotoSketchTool(this, this, this, mapFragment, layerPanel, featureSelector, mapFragment.getSketchManager(), this, lastLatLng, file));
        }

        break;
      }
      // Runs for any result code from the settings screen. The app's own launch intent is started
      // with CLEAR_TOP, so activities above it in the task are cleared and the app comes up again.
      case 537713658: {
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        break;
      }
      default:
        break;
    }
  }

  /**
   * The first press sets backPressed and shows a short hint toast. A second press while the flag
   * is still set falls through to Activity.onBackPressed, which finishes the activity. The
   * runnable posted for two seconds later receives this activity.
   */
  @Override
  public final void onBackPressed() {
    if (backPressed) {
      super.onBackPressed();
      return;
    }

    // Se exige una segunda pulsación en menos de dos segundos para salir.
    new Handler().postDelayed(new androidx.activity.ActionRunnable(this, 12), 2000L);
    backPressed = true;

    FragmentHelpers.showStringToastForHost(this, R.string.pulsaotravezparasalir, this, Toast.LENGTH_SHORT);
  }

  /**
   * Forwards the new configuration to the drawer listener, in the same way onPostCreate syncs its
   * state.
   */
  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (drawerToggle != null) {
      drawerToggle.onConfigurationChanged(newConfig);
    }
  }

  /**
   * Sets the static instance and the content view before initApp, because initApp looks up views
   * and the map fragment in that layout. After setup it clears the project temp folder, prunes old
   * logs, and restores the active layer and tool passed in a locationServiceBundle extra.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    instance = this;

    setContentView(R.layout.activity_gmaps);

    initApp();

    Layer activeLayer = null;

    if (configReady) {
      // Borrar los ficheros temporales.
      File rootDir = new File(AppConstants.rootPath);
      // listFiles returns null when the folder is missing or cannot be read, and the null check
      // covers that case. Only files whose deletion succeeded are passed on to scanMediaFile.
      File[] tempFiles = new File(rootDir, AppConstants.projectDir.concat("/temp/")).listFiles((FileFilter) null);

      if (tempFiles != null) {
        for (File tempFile : tempFiles) {
          if (tempFile != null && tempFile.exists() && tempFile.delete()) {
            FileUtils2.scanMediaFile(this, tempFile);
          }
        }
      }

      // Borrar los logs de más de cinco días.
      File logRootDir = new File(AppConstants.rootPath);
      File[] logFiles = new File(logRootDir, AppConstants.projectDir.concat("/log/")).listFiles((FileFilter) null);

      if (logFiles != null) {
        for (File logFile : logFiles) {
          // Age is counted in whole days by integer division, so "> 5" deletes only files at least
          // six full days old. A file 5.9 days old gives 5 and stays; one 6.0 days old gives 6 and
          // is deleted.
          if (logFile != null && logFile.exists()
              && (Calendar.getInstance().getTimeInMillis() - logFile.lastModified()) / 86400000L > 5L
              && logFile.delete()) {
            FileUtils2.scanMediaFile(this, logFile);
          }
        }
      }
    } else {
      finish();
    }

    Bundle locationServiceBundle = getIntent().getBundleExtra("locationServiceBundle");

    // The bundle carries the id of the layer to reactivate and the class of the tool that was
    // active. Each top-level layer is searched with findLayerById, stopping at the first hit, and
    // setActiveLayer is called even when nothing was found, with null.
    if (locationServiceBundle != null) {
      Class<?> toolClass = (Class<?>) locationServiceBundle.getSerializable("activeTool");
      String activeLayerId = locationServiceBundle.getString("activeLayer");

      if (activeLayerId != null) {
        CrtdrdMapFragment tocMapFragment = layerPanel.mapFragment;

        if (tocMapFragment != null) {
          List<Layer> layers = tocMapFragment.getLayers();

          if (layers != null) {
            for (Layer layer : layers) {
              Layer found = LayerTocController.findLayerById(layer, activeLayerId);

              if (found != null) {
                activeLayer = found;
                break;
              }
            }
          }
        }

        layerPanel.setActiveLayer(activeLayer);

        // Restaurar la herramienta activa.
        if (toolClass != null) {
          try {
            // The tool is rebuilt by reflection through its one public constructor, the eight
            // parameters every sketch tool takes (context, activity, feedback view, map fragment,
            // layer panel, selection manager, sketch manager, presenter). Any failure is only
            // logged, and activeOperation keeps its previous value. The tool is created here but
            // not started.
            Constructor<?> constructor = toolClass.getConstructors()[0];

            activeOperation = (BaseMenuAction) constructor.newInstance(this, this, this, mapFragment, layerPanel,
                featureSelector, mapFragment.getSketchManager(), this);
          } catch (Exception e) {
            LOG.error("Error al recuperar la operaci\u00c3\u00b3m activa", e);
          }
        }
      }
    }
  }

  /**
   * Runs on every invalidateOptionsMenu, so each item's visibility, title and icon is rebuilt from
   * the current state. The navigation items show only while navigating. The sync item hides when
   * the sync configuration is missing or lists no clients. Followup and show-pending follow their
   * preferences, and the SIGPAC search shows only when SigpacDAO has configurations. The layer
   * list adapter is also rebuilt on each call.
   */
  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.map, menu);

    MenuItem actionNavigateTarget = this.findMenuItem(R.id.action_navigatetarget, menu);
    if (actionNavigateTarget != null) {
      actionNavigateTarget.setVisible(false);
    }

    MenuItem actionNavigateRemove = findMenuItem(R.id.action_navigateremove, menu);
    if (actionNavigateRemove != null) {
      actionNavigateRemove.setVisible(false);
    }

    if (navigationManager != null && navigationManager.isNavigating()) {
      // Activar las opciones de navegación.
      actionNavigateTarget = this.findMenuItem(R.id.action_navigatetarget, menu);
      if (actionNavigateTarget != null) {
        actionNavigateTarget.setVisible(true);
      }

      actionNavigateRemove = findMenuItem(R.id.action_navigateremove, menu);
      if (actionNavigateRemove != null) {
        actionNavigateRemove.setVisible(true);
      }
    }

    if (syncManager != null) {
      SyncConfiguration uc = syncManager.getConfig();
      if (uc == null || uc.getSyncClients() == null || (uc.getSyncClients() != null && uc.getSyncClients().size() == 0)) {
        // No hay definido ningún servicio de sincronización
        MenuItem actionSync = findMenuItem(R.id.action_sync, menu);
        if (actionSync != null) {
          actionSync.setVisible(false);
        }
      }
    }

    // Followup
    boolean followup = false;
    boolean showAll = false;
    if (preferences != null) {
      followup = preferences.getBoolean("followup_preference", false);
      showAll = preferences.getBoolean("showpending_preference", true);
    }

    MenuItem actionFollowup = findMenuItem(R.id.action_followup, menu);
    if (actionFollowup != null) {
      if (followup) {
        if (followupLayout != null) {
          followupLayout.setVisibility(View.VISIBLE);
        }

        actionFollowup.setTitle(R.string.followup_disable);
        actionFollowup.setIcon(R.drawable.ic_action_magnet_active);
      } else {
        if (followupLayout != null) {
          followupLayout.setVisibility(View.GONE);
        }

        actionFollowup.setTitle(R.string.followup_enable);
        actionFollowup.setIcon(R.drawable.ic_action_magnet);
      }
    }

    // Mostrar sin inspeccionar por defecto.
    MenuItem actionShowAll = findMenuItem(R.id.action_showpending, menu);
    if (actionShowAll != null) {
      // The item names what a tap does: while all features are shown, it shows the pending ones.
      if (!showAll) {
        actionShowAll.setTitle(R.string.action_showall);
        actionShowAll.setIcon(R.drawable.ic_action_showall);
      } else {
        actionShowAll.setTitle(R.string.action_showpending);
        actionShowAll.setIcon(R.drawable.ic_action_showpending);
      }
    }

    // Previous shows only when the history is not empty and extentIndex > 1; next shows while
    // extentIndex <= size − 1. With three entries, extentIndex 2 shows both, 3 shows only
    // previous, and 1 shows only next.
    MenuItem actionPreviousExtent = findMenuItem(R.id.action_previousextent, menu);
    if (actionPreviousExtent != null) {
      actionPreviousExtent.setVisible(false);

      if (mapFragment != null && mapFragment.extentHistory.size() > 0 && mapFragment.extentIndex > 1) {
        actionPreviousExtent.setVisible(true);
      }
    }

    MenuItem actionNextExtent = findMenuItem(R.id.action_nextextent, menu);
    if (actionPreviousExtent != null) {
      actionNextExtent.setVisible(false);

      if (mapFragment != null && mapFragment.extentHistory.size() > 0 && mapFragment.extentIndex <= mapFragment.extentHistory.size() - 1) {
        actionNextExtent.setVisible(true);
      }
    }

    MenuItem actionSigpacSearch = findMenuItem(R.id.action_sigpacsearch, menu);
    actionSigpacSearch.setVisible(SigpacDAO.configs.size() > 0);

    refreshLayerList();

    return true;
  }

  @Override
  public final void onDestroy() {
    if (this.syncManager != null) {
      this.syncManager.onDestroy();
    }

    super.onDestroy();
  }

  /**
   * The drawer toggle sees the item first, so the home button opens or closes the drawer and
   * nothing else runs. Ids not handled below fall through to the default handling.
   */
  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;

    // Botón home: abrir o cerrar el drawer.
    if (drawerToggle.onOptionsItemSelected(item)) {
      result = true;
    }

    if (result) {
      return true;
    }

    switch (item.getItemId()) {
      // Applies the filter that matches the current preference, then stores its negation, so each
      // tap alternates. With the default true, the first tap adds the b_insp filter, stores false
      // and shows showpending_enable. When no layer has a b_insp column, or preferences are null,
      // nothing is stored and the toast reports that no field was found.
      case R.id.action_showpending: {
        boolean showAll = preferences != null ? preferences.getBoolean("showpending_preference", true) : true;

        if (applyShowPending(showAll)) {
          if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("showpending_preference", !showAll);
            edit.commit();

            invalidateOptionsMenu();

            Toast.makeText(this, getString(showAll ? R.string.showpending_enable : R.string.showpending_disable), Toast.LENGTH_SHORT).show();

            // Repintar el mapa.
            refresh();

            return true;
          }
        }

        FragmentHelpers.showStringToastForHost(this, R.string.showpending_nofield, this, Toast.LENGTH_SHORT);

        return true;
      }
      case R.id.action_previousextent: {
        mapFragment.goToPreviousExtent();

        return true;
      }
      case R.id.action_nextextent: {
        mapFragment.goToNextExtent();

        return true;
      }
      case R.id.action_followup: {
        toggleFollowup();

        return true;
      }
      // A new bookmark starts as a record with a random UUID code, no name, the current time and
      // the camera position as its owner. It reaches BookmarkEditDialog through static fields,
      // which must be set before the dialog is shown. Nothing happens while the map is not ready,
      // and any error is logged and reported by a toast.
      case R.id.action_addbookmark: {
        try {
          if (mapFragment.googleMap != null) {
            CameraPosition cameraPosition = mapFragment.googleMap.getCameraPosition();

            FeatureRecord newBookmark = new FeatureRecord();
            newBookmark.code = UUID.randomUUID().toString();
            newBookmark.name = null;
            newBookmark.date = new Date();

            CameraParams params = new CameraParams();
            params.target = cameraPosition.target;
            params.zoom = cameraPosition.zoom;
            params.tilt = cameraPosition.tilt;
            params.bearing = cameraPosition.bearing;
            newBookmark.owner = params;

            BookmarkEditDialog.editingBookmark = newBookmark;
            BookmarkEditDialog.successMessage = getString(R.string.succesfully_addbookmark);

            new BookmarkEditDialog(this).show();
          }
        } catch (Exception e) {
          LOG.error("Error al crear un bookmark", e);

          FragmentHelpers.showStringToastForHost(this, R.string.error_bookmark, this, Toast.LENGTH_SHORT);
        }

        return true;
      }
      case R.id.action_viewbookmarks: {
        new BookmarkListDialog(this, mapFragment).show();

        return true;
      }
      case R.id.action_sigpacsearch: {
        new SigpacSearchDialog(this, mapFragment).show();

        return true;
      }
      // When followup is on, it is turned off before the camera moves. The camera then animates to
      // the navigation target at zoom 17, keeping the current tilt and bearing.
      case R.id.action_navigatetarget: {
        // Desactivar el followup.
        boolean followup = preferences != null ? preferences.getBoolean("followup_preference", false) : false;

        if (followup) {
          toggleFollowup();
        }

        if (this.mapFragment.googleMap != null) {
          CameraPosition cameraPosition = mapFragment.googleMap.getCameraPosition();

          CameraPosition cp = new CameraPosition(navigationManager.getTarget(), 17f, cameraPosition.tilt, cameraPosition.bearing);
          this.mapFragment.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
        }

        return true;
      }
      // Stops navigation, repaints the navigation drawing, and rebuilds the menu so that both
      // navigation items hide again.
      case R.id.action_navigateremove: {
        navigationManager.setNavigating(false);
        mapFragment.repaintNavigation();
        invalidateOptionsMenu();

        return true;
      }
      // Ajustes
      case R.id.action_settings: {
        // Abrir la pantalla de configuración.
        Intent settings = new Intent(this, GeneralSettingsActivity.class);
        // With this request code, onActivityResult relaunches the app when settings close,
        // whatever the result.
        startActivityForResult(settings, 537713658);

        return true;
      }
      case R.id.action_about: {
        Intent about = new Intent(this, AboutActivity.class);
        startActivity(about);

        return true;
      }
      // Measuring follows the same startOperation path as sketching, so it also takes the map
      // listeners, gestures, orientation and wake lock until endOperation.
      case R.id.action_measure: {
        startOperation(new MeasureTool(this, this, this, mapFragment, layerPanel, featureSelector, mapFragment.getSketchManager(), this));

        return true;
      }
      case R.id.action_sync: {
        syncManager.synchronize();

        return true;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  public abstract void initMenus();

  /**
   * Releases a held wake lock and remembers doing so. It then dumps the current logcat buffer (-d)
   * into a new file whose name starts with a yyyyMMdd_HHmmss timestamp. The filter is "*:"
   * followed by log_level_preference, "*:4" by default. An existing file with the same name is
   * replaced, and an I/O failure only prints a stack trace.
   */
  @Override
  public final void onPause() {
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
      wakeLockHeldOnPause = true;
    }

    try {
      Date now = new Date();
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

      String logFileName = FileUtils2.buildFilePath(dateFormat.format(now) + "CartoDroid.log", "log");

      File logFile = new File(logFileName);

      if (logFile.exists()) {
        logFile.delete();
      }

      logFile.createNewFile();

      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

      String log_level = "*:";

      log_level += preferences.getString("log_level_preference", "4");

      Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-f", logFileName, log_level});
    } catch (IOException e) {
      e.printStackTrace();
    }

    super.onPause();
  }

  @Override
  public final void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    if (drawerToggle != null) {
      drawerToggle.syncState();
    }
  }

  /**
   * autoCenter is turned off before anything else is restored. The active layer is matched by id,
   * ignoring case, among top-level layers only. Saved layer states are applied before the list
   * adapter is rebuilt, and restored extents are appended, in keySet order, to any history already
   * present.
   */
  @Override
  public final void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);

    mapFragment.autoCenter = false;

    String lastActiveLayer = state.getString("stateActiveLayer");

    // Activar la última capa.
    if (lastActiveLayer != null && mapFragment.getLayers() != null) {
      notfound: for (Layer layer : (List<Layer>) mapFragment.getLayers()) {
        if (lastActiveLayer.equalsIgnoreCase(layer.getId())) {
          layerPanel.setActiveLayer(layer);
          break notfound;
        }
      }
    }

    Bundle lastState = state.getBundle("stateLayers");

    if (lastState != null && mapFragment.getLayers() != null) {
      for (Layer layer : (List<Layer>) mapFragment.getLayers()) {
        restoreLayerState(layer, lastState);
      }

      refreshLayerList();
    }

    Bundle statePreviousExtents = state.getBundle("statePreviousExtents");

    if (statePreviousExtents != null) {
      Set<String> keys = statePreviousExtents.keySet();

      if (keys != null) {
        List<ExtentEntry> extentHistory = new ArrayList<ExtentEntry>();

        for (String key : keys) {
          Bundle extent = (Bundle) statePreviousExtents.get(key);

          LatLng latLng = new LatLng(extent.getDouble("statePreviousExtentLatitude"), extent.getDouble("statePreviousExtentLongitude"));
          float zoom = (float) extent.getDouble("statePreviousExtentZoom");
          float bearing = (float) extent.getDouble("statePreviousExtentBearing");
          float tilt = (float) extent.getDouble("statePreviousExtentTilt");

          CameraParams params = new CameraParams(latLng, zoom, bearing, tilt);

          extentHistory.add(new ExtentEntry(params));
        }

        mapFragment.extentHistory.addAll(extentHistory);
      }
    }

    // getDouble returns 0.0 for a missing key, so the containsKey checks, not the values, decide
    // whether a target was saved. A missing navigating flag reads as false.
    if (navigationManager != null) {
      navigationManager.setNavigating(state.getBoolean("stateNavigationlineIsNavigating"));

      Double lat = state.getDouble("stateNavigationlineTargetLatitude");
      Double lon = state.getDouble("stateNavigationlineTargetLongitude");

      if (state.containsKey("stateNavigationlineTargetLatitude") && state.containsKey("stateNavigationlineTargetLongitude")) {
        LatLng target = new LatLng(lat, lon);
        navigationManager.setTarget(target);
        mapFragment.repaintNavigation();
      }
    }
  }

  /**
   * initApp runs here too, but it does the full setup only until one pass completes. The wake lock
   * is taken again only when onPause released one, and a new global layout listener is registered
   * on the map view on every resume.
   */
  @Override
  public final void onResume() {
    super.onResume();

    unlockOrientation();

    initApp();

    if (wakeLockHeldOnPause && wakeLock != null && !wakeLock.isHeld()) {
      wakeLock.acquire();
    }
    wakeLockHeldOnPause = false;

    mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this, 4));
  }

  /**
   * The active layer id, the per-layer states, the extent history and the navigation state go into
   * separate keys. layerPanel must not be null here.
   */
  @Override
  public final void onSaveInstanceState(Bundle savedInstanceState) {
    savedInstanceState.putBoolean("stateSaved", true);

    Layer lastActiveLayer = layerPanel.activeLayer;
    if (lastActiveLayer != null) {
      savedInstanceState.putString("stateActiveLayer", lastActiveLayer.getId());
    }

    Bundle lastState = null;
    List<Layer> layers = mapFragment != null ? mapFragment.getLayers() : null;

    if (layers != null) {
      lastState = new Bundle();

      for (Layer layer : layers) {
        saveLayerState(layer, lastState);
      }
    }

    if (lastState != null) {
      savedInstanceState.putBundle("stateLayers", lastState);
    }

    Bundle statePreviousExtents = null;

    if (mapFragment != null && mapFragment.extentHistory != null) {
      statePreviousExtents = new Bundle();
      // index is incremented before use, so the keys are "10001", "10002", "10003" for three
      // entries. Every key stays five digits long for up to 89999 entries.
      int index = 10000;

      for (ExtentEntry extent : (List<ExtentEntry>) mapFragment.extentHistory) {
        index++;

        Bundle entry = new Bundle();
        entry.putDouble("statePreviousExtentLatitude", extent.params.target.latitude);
        entry.putDouble("statePreviousExtentLongitude", extent.params.target.longitude);
        entry.putDouble("statePreviousExtentZoom", extent.params.zoom);
        entry.putDouble("statePreviousExtentBearing", extent.params.bearing);
        entry.putDouble("statePreviousExtentTilt", extent.params.tilt);

        statePreviousExtents.putBundle("" + index, entry);
      }
    }

    if (statePreviousExtents != null) {
      savedInstanceState.putBundle("statePreviousExtents", statePreviousExtents);
    }

    if (navigationManager != null) {
      savedInstanceState.putBoolean("stateNavigationlineIsNavigating", navigationManager.isNavigating());

      if (navigationManager.getTarget() != null) {
        savedInstanceState.putDouble("stateNavigationlineTargetLatitude", navigationManager.getTarget().latitude);
        savedInstanceState.putDouble("stateNavigationlineTargetLongitude", navigationManager.getTarget().longitude);
      }
    }

    // Invocamos al método de la clase padre
    super.onSaveInstanceState(savedInstanceState);
  }

  /**
   * Shows at most one dialog at a time, checking whether alertDialog is already showing. If the
   * backup layers file exists, the message offers the last working version. Otherwise it offers
   * the default project when layersFile has the default name, and the base project when it does
   * not. Accept and cancel go to DialogClickListener with different numbers.
   */
  public final void showLoadError() {
    if (alertDialog == null || !alertDialog.isShowing()) {
      File layerFile = new File(FileUtils2.buildFilePath(AppConstants.layersFile, "bak"));
      CharSequence messageText = "";
      if (layerFile.exists()) {
        messageText = Html.fromHtml(getString(R.string.errorloadingproject) + "<br/>" + getString(R.string.loadlastworkingversionquestion));
      } else if ("crtdrdLayers.xml".equalsIgnoreCase(AppConstants.layersFile)) {
        messageText = Html.fromHtml(getString(R.string.errorloadingproject) + "<br/>" + getString(R.string.loaddefaultprojectquestion));
      } else {
        messageText = Html.fromHtml(getString(R.string.errorloadingproject) + "<br/>" + getString(R.string.loadbaseprojectquestion));
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      builder.setTitle(AppConstants.appTitle).setMessage(messageText).setPositiveButton(R.string.accept, new DialogClickListener(this, 3)).setNegativeButton(R.string.cancel, new DialogClickListener(this, 2));

      alertDialog = builder.create();
      alertDialog.show();
    }
  }

  /**
   * A NoSuchFieldError raised during the lookup is logged and yields null, as does an id that is
   * not in the menu, which is why callers test the result.
   */
  public final MenuItem findMenuItem(int id, Menu menu) {
    MenuItem result = null;

    try {
      result = menu.findItem(id);
    } catch (NoSuchFieldError e) {
      final String message = "No se encuentra el elemento de menï¿½ " + id;
      LOG.error(message, e);
    }

    return result;
  }

  /**
   * Flips followup_preference and rebuilds the menu so the item's title and icon follow the new
   * value. The branch uses the value read before the flip: when following was on it shows
   * followup_disabled, and when it was off it shows followup_enabled and centres the map on the
   * location. With null preferences the value read stays false, so the second branch runs every
   * time and nothing is stored.
   */
  public final void toggleFollowup() {
    boolean followup = false;

    if (preferences != null) {
      followup = preferences.getBoolean("followup_preference", false);

      SharedPreferences.Editor edit = preferences.edit();
      edit.putBoolean("followup_preference", !followup);
      edit.commit();
    }

    invalidateOptionsMenu();

    if (followup) {
      if (followupLayout != null) {
        followupLayout.setVisibility(View.VISIBLE);
      }

      FragmentHelpers.showStringToastForHost(this, R.string.followup_disabled, this, Toast.LENGTH_SHORT);
    } else {
      if (followupLayout != null) {
        followupLayout.setVisibility(View.GONE);
      }

      FragmentHelpers.showStringToastForHost(this, R.string.followup_enabled, this, Toast.LENGTH_SHORT);

      mapFragment.centerOnLocation();
    }
  }

  /**
   * Called after filters change and when operations end. It does nothing until the map and its
   * camera position exist.
   */
  @Override
  public final void refresh() {
    if (mapFragment != null && mapFragment.googleMap != null) {
      // Forzar el repintado con un cambio de zoom inapreciable.
      if (mapFragment.googleMap != null && mapFragment.googleMap.getCameraPosition() != null) {
        final CameraUpdate cam = CameraUpdateFactory.zoomTo(mapFragment.googleMap.getCameraPosition().zoom + 0.000001f);

        mapFragment.googleMap.animateCamera(cam);
      }
    }
  }

  /**
   * Creates the factories and the bookmark store, then registers the DAO factory with the command
   * factory under "__DAO_FACTORY". When a repository folder has been chosen, its files are indexed
   * in the session. The folder preference holds a document tree Uri; its root document is listed,
   * and each file is keyed by name with its path relative to CerealSession.basePath.
   */
  public final void initRepository() {
    ConfiguredFinisherFactory.getInstance(this);
    daoFactory = CrtDaoFactory.getInstance(this);

    new BookmarkStore(this);

    // Inicializar los DAOs
    CommandFactoryImpl.getInstance().setProperty("__DAO_FACTORY", daoFactory);

    CerealSession session = CerealSession.getInstance();

    // Construir la tabla de integración de ficheros si está seleccionada la carpeta de repositorio.
    String folder = PreferenceManager.getDefaultSharedPreferences(this).getString("repofolder_preference", null);

    // Indexación del repositorio al iniciar la aplicación.
    if (folder != null) {
      Uri uri = Uri.parse(folder);
      Uri docUri = DocumentsContract.buildDocumentUriUsingTree(uri,
          DocumentsContract.getTreeDocumentId(uri));

      ContentUriSource dir = new ContentUriSource(this, docUri);

      List<ContentUriSource> fileList = (List<ContentUriSource>) DocumentTreeLister.list(dir);

      for (ContentUriSource contentUriSource : fileList) {
        if (contentUriSource == null) continue;

        final String filename = FileUtils2.getPathFromUri(instance, contentUriSource.uri);
        final File source = new File(filename);
        // Removes the first occurrence of basePath, so with a basePath of /data a file at
        // /data/photos/p.jpg is stored as /photos/p.jpg.
        final String relativePath = filename.replaceFirst(Matcher.quoteReplacement(CerealSession.basePath), "");
        final String fileName = FileUtils2.getFileName(new File(relativePath));
        final File arg = new File(relativePath);

        Set<File> files;

        if(fileName != null){
          // Only the first file seen with a given name is indexed. A later file with the same name
          // in another subfolder is skipped, because the key already exists.
          if (!session.fileIndex.containsKey(fileName)) {
            files = new LinkedHashSet<File>();
            files.add(arg);
            session.fileIndex.put(fileName, files);
          }
        }
      }
    }

    LOG.debug("Factor?as de objetos inicializadas.");
  }

  @Override
  public final void setRequestedOrientation(int requestedOrientation) {
    super.setRequestedOrientation(requestedOrientation);
  }

  public final void initSecurity() {
    securityManager = SecurityManager.getInstance();

    securityManager.init(this);
  }

  /**
   * Applies the stored preference by passing its negation. With the default true,
   * applyShowPending(false) removes the base filter and every feature shows; a stored false adds
   * the filter, which matches the state the last menu tap left.
   */
  public final void applyShowPendingPreference() {
    boolean showAll = preferences != null ? preferences.getBoolean("showpending_preference", true) : true;

    // Establecer por defecto el visor en modo inspección o sin inspección.
    applyShowPending(!showAll);

    // Repintar el mapa.
    refresh();
  }

  public final void initSyncManager() {
    syncManager = new SyncManager(this, "cartodroid");
  }

  /**
   * Resets configReady, then returns at once after the first complete pass. The steps depend on
   * their order: the storage root is set before the project directories and configuration paths
   * are built. The default layers, symbologies and WMS files are copied from assets only when
   * missing, while the stock symbologies file is copied on every pass. If the layers or
   * symbologies file is still missing, the activity finishes.
   */
  public final void initApp() {
    try {
      configReady = true;
      if (initialized) {

        return;
      }

      initLayout();
      initListeners();
      initMenus();

      String title = AppConstants.appTitle;

      if (getActionBar() != null) {
        getActionBar().setSubtitle(title);
      }

      PhotoLayerManager.initialize(this, AppConstants.appTitle);

      AppConstants.setRootPath(StorageUtils.findExternalStoragePath());

      FileUtils2.createProjectDirectories();

      this.mapFragment = (CrtdrdMapFragment) getFragmentManager().findFragmentById(R.id.map);
      this.mapFragment.resetSymbologyRuleVisitor();

      if (!FileUtils2.fileExists(FileUtils2.buildFilePath(AppConstants.layersFile, "config"))) {
        // Crear el fichero de capas
        FileUtils2.copyAssetToFile(this, "crtdrdLayersEMPTY.xml", null, AppConstants.layersFile, "config");
      }

      if (!FileUtils2.fileExists(FileUtils2.buildFilePath(AppConstants.symbologiesFile, "config"))) {
        // Crear el fichero de simbologías
        FileUtils2.copyAssetToFile(this, "crtdrdSymbologiesEMPTY.xml", null, AppConstants.symbologiesFile, "config");
      }

      if (!FileUtils2.fileExists(FileUtils2.buildFilePath(AppConstants.wmsFile, "config"))) {
        // Crear el repositorio WMS
        FileUtils2.copyAssetToFile(this, "wmsRepositoryEMPTY.json", null, AppConstants.wmsFile, "config");
      }

      // Each asset under "values" is copied only when no file with that name exists yet, so files
      // already in place are left alone.
      if (getAssets().list("values") != null) {
        for (String value : getAssets().list("values")) {
          if (!FileUtils2.fileExists(FileUtils2.buildFilePath(value, "values"))) {
            // Copiar el fichero de valores
            FileUtils2.copyAssetToFile(this, value, "values", value, "values");
          }
        }
      }

      // Copiar el fichero de Symbologies.
      FileUtils2.copyAssetToFile(this, "crtdrdSymbologies.xml", null, "crtdrdStockSymbologies.xml", "config");

      // Copiar la base de datos de utilidades si no existe
      if(!FileUtils2.fileExists(FileUtils2.buildFilePath("utils.sqlite", "data"))){
        FileUtils2.copyAssetToFile(this, "template.sqlite", null, "utils.sqlite", "data");
      }

      // Comprobar que existen los ficheros de capas y de simbologías para seguir
      if (!FileUtils2.allFilesExist(FileUtils2.buildFilePath(AppConstants.layersFile, "config"),
          FileUtils2.buildFilePath(AppConstants.symbologiesFile, "config"))) {
        String message = this.getResources().getString(R.string.error_configfiles);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        this.finish();

        return;
      }

      // Settings.

      preferences = PreferenceManager.getDefaultSharedPreferences(this);

      String value = preferences != null ? preferences.getString("map_defaultsrid_preference", "25830") : "25830";
      if (value != null) {
        Integer.parseInt(value);
      }

      // The projected SRID must not be geographic. A value that GeometryUtils.isLongLat reports as
      // geographic is replaced by 25830 with a long toast, and a failure in that check is only
      // logged. A non-numeric preference throws from parseInt and ends in the generic start-up
      // error.
      value = preferences != null ? preferences.getString("map_projectedsrid_preference", "25830") : "25830";
      if (value != null) {
        AppConstants.setProjectedSrid(Integer.parseInt(value));
      }

      try {
        boolean isgeographic = GeometryUtils.isLongLat(Integer.parseInt(value));

        if (isgeographic) {
          AppConstants.setProjectedSrid(25830);

          Toast.makeText(this, getString(R.string.projectedsridisgeographic) + " 25830", Toast.LENGTH_LONG).show();
        }
      } catch (Exception e) {
        LOG.error("Error al comprobar si un map_projectedsrid_preference es LatLong", e);
      }

      // The limits default to the current AppConstants values, so a missing preference leaves them
      // unchanged.
      value = preferences != null ? preferences.getString("map_maxnumgeometries_preference", "" + AppConstants.maxNumGeometries) : "" + AppConstants.maxNumGeometries;

      if (value != null) {
        AppConstants.setMaxNumGeometries(Integer.parseInt(value));
      }

      value = preferences != null ? preferences.getString("map_maxnumlabels_preference", "" + AppConstants.maxNumLabels) : "" + AppConstants.maxNumLabels;

      if (value != null) {
        AppConstants.setMaxNumLabels(Integer.parseInt(value));
      }

      // Map
      this.mapFragment.initialize(this);

      // Seguridad
      initSecurity();

      // SyncManager
      initSyncManager();

      // Inicializar el repositorio.
      initRepository();

      // The SIGPAC configuration is read from the map's layers, so it needs the map initialized
      // first. onCreateOptionsMenu later uses it to decide whether the search item shows.
      SigpacDAO.loadConfig(mapFragment.getLayers());

      // featureSelector and navigationManager must exist before the layer panel and the tools
      // built below, which receive them as arguments.
      featureSelector = new FeatureSelectionManager(this, mapFragment, mapFragment.getMapController());
      navigationManager = new NavigationManager(mapFragment);

      mapFragment.createRenderer();

      // When a location is already known at start-up, it becomes the navigation source.
      if (mapFragment.getLocation() != null) {
        navigationManager.setSource(new LatLng(mapFragment.getLocation().getLatitude(), mapFragment.getLocation().getLongitude()));
        mapFragment.repaintNavigation();
      }

      mapCenterImage = (ImageView) findViewById(R.id.map_center);
      if (preferences != null && preferences.getBoolean("map_showcenter_preference", false)) {
        mapCenterImage.setVisibility(View.VISIBLE);
      }

      loadingLayout = (FrameLayout) findViewById(R.id.map_loading_layout);
      latitudeText = (TextView) findViewById(R.id.map_coordinates_lat);
      longitudeText = (TextView) findViewById(R.id.map_coordinates_lon);
      coordinatesLayout = (LinearLayout) findViewById(R.id.map_coordinates_layout);

      if (preferences != null && preferences.getBoolean("map_showcoordinates_preference", false)) {
        coordinatesLayout.setVisibility(View.VISIBLE);
      }

      coordinatesLayout.setOnClickListener(new ClickListener(this, 5));
      coordinatesLayout.setOnLongClickListener(new CoordinatesLongClickListener(this));

      scaleLayout = (FrameLayout) findViewById(R.id.map_scale_layout);

      scaleText = (TextView) findViewById(R.id.map_scale);

      // Botón de seguimiento de usuario
      followupLayout = (FrameLayout) findViewById(R.id.map_dummy_layout);

      drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
      drawerLayout.setScrimColor(Color.TRANSPARENT);
      drawerLayout.setOnTouchListener(new TouchListener(this, 0));

      addButton = (ImageView) findViewById(R.id.map_floatingadd);
      addButton.setOnTouchListener(new TouchListener(this, 1));
      updateEditButtonVisibility();

      PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
      // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while held. It is acquired only in
      // startOperation.
      wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "crtdrd:Editing Wake Lock");

      // Herramientas
      layerPanel = new LayerTocController((ListView) findViewById(R.id.left_drawer), this, this, this, mapFragment, drawerLayout);
      // The tool manager, the edit tool and the draw tool share featureSelector and the map's
      // sketch manager. Only the draw tool is built without the layer panel.
      toolManager = new DrawState(this, this, this, mapFragment, layerPanel, featureSelector, mapFragment.getSketchManager(), navigationManager, this);

      editTool = new FeatureSelector(this, this, mapFragment, layerPanel, toolManager, featureSelector, mapFragment.getSketchManager(), this);
      drawTool = new SketchEditor(this, this, mapFragment, featureSelector, mapFragment.getSketchManager(), this);

      // Selección de la primera capa visible
      showFirstTocLayer();

      // Drawer
      drawerToggle = new MapDrawerListener(this, this, drawerLayout, 0);
      drawerLayout.setDrawerListener(drawerToggle);

      // Mostrar el tutorial si no se dice lo contrario.
      if (preferences != null && preferences.getBoolean("show_tutorial", true)) {
        drawerLayout.open();
      }

      if (getActionBar() != null) {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
      }

      // The pending filter needs the preferences and the loaded layers, so it comes after map
      // initialization. invalidateOptionsMenu then rebuilds the menu from the final state.
      applyShowPendingPreference();
      invalidateOptionsMenu();

      backupLayersConfig();
      backupSymbologies();

      // This check runs before addGoogleMapLayer appends the base-map layer.
      if (mapFragment.getLayerConfiguration().getLayers().size() == 0) {
        // Sin capas configuradas: mostrar el diálogo de bienvenida
        new WelcomeDialog(this, mapFragment).show();
      }

      // Google maps layer
      addGoogleMapLayer();

      initialized = true;
    } catch (ConfigurationException e) {
      LOG.error("ERROR EN LA CONFIGURACI\u00c3\u0093N: ", e);
      showLoadError();
    } catch (Exception e) {
      LOG.error("ERROR AL INICIAR: ", e);

      String message = this.getResources().getString(R.string.error_init);
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
      this.finish();

      return;
    }
  }

  /**
   * Builds a new TocAdapter over the current layer list on each call, so added and removed layers
   * appear. segmentA must be the drawer's ListView.
   */
  public final void refreshLayerList() {
    if (layerPanel != null) {
      ListView layerListView = (ListView) layerPanel.segmentA;

      layerListView.setAdapter(new TocAdapter(this, layerPanel, mapFragment.getLayers(), mapFragment, mapFragment.symbologyFactory));
    }
  }

  /**
   * Reloads the configuration and appends the Google layer if it is missing. It then activates the
   * first layer shown in the table of contents whether or not it is enabled, unlike
   * showFirstTocLayer; if none is shown, the active layer is unchanged. Only a
   * ConfigurationException is caught, and it ends in a toast.
   */
  public final void reloadProject() {
    try {
      mapFragment.loadConfiguration();

      // Google maps layer.
      addGoogleMapLayer();

      // Establecer la primera capa del TOC como seleccionada.
      Layer found = null;

      if (layerPanel.mapFragment.getLayers() != null) {
        notfound: for (Layer layer : (List<Layer>) layerPanel.mapFragment.getLayers()) {
          if (layer.isShowOnTOC()) {
            found = layer;
            break notfound;
          }
        }

        if (found != null) {
          layerPanel.setActiveLayer(found);
        }
      }

      featureSelector.initMaps();

      refresh();
    } catch (ConfigurationException e) {
      FragmentHelpers.showStringToastForHost(this, R.string.errorConversionXML, this, Toast.LENGTH_SHORT);
    }
  }

  /**
   * Redraws the existing rows without replacing the adapter. When layers are added or removed,
   * refreshLayerList is the call that rebuilds the list.
   */
  public final void invalidateLayerList() {
    ListView view = ((ListView) layerPanel.segmentA);

    view.refreshDrawableState();
    view.invalidateViews();
  }
}
