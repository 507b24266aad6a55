/*
 * Shows the rows of the table picked in the side drawer, in either a list fragment or a table
 * fragment placed in one container, and handles the action bar commands for that table.
 * initialize() runs once: it builds the work session, table configuration, drawer controller,
 * drawer toggle and the list fragment, in an order later steps rely on. Each
 * invalidateOptionsMenu() re-runs onCreateOptionsMenu, which re-derives the item titles and icons,
 * rebuilds the drawer's table list and resets the title. The drawer controller's currentTable is
 * the shared selection read by the title, the add action and the menu. The activity also acts as
 * the FeedbackView for its fragments and dialogs, providing progress, orientation locking and
 * refresh.
 */
package es.vellanor.ita.frmdrd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.renranex.AlphaListFragment;
import app.renranex.AlphaTableFragment;
import app.renranex.BaseFormFragment;

import app.csvimport.CsvImportDialog;

import app.finisher.FinisherFactory2;
import app.finisher.ImportStats;

import es.vellanor.ita.crtcyl.client.configure.FRMDRDTableWorkSession;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactoryImpl;
import es.vellanor.ita.crtcyl.core.config.WKSTableConfiguration;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.AboutActivity;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.client.ui.finisher.EntitySaveFinisher;
import es.vellanor.ita.frmdrd.client.ui.finisher.Finisher;

import app.feedback.FeedbackView;

import app.ops.TocAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.layer.LayerDeleteTask;

import app.listeners.MapDrawerListener;

import app.dao.DaoFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.geom.StorageUtils;
import app.listeners.AppConstants;
import app.listeners.MapActivity;
import app.schema.ColumnDef;

import app.util.PointUtils;

/*
 * Actividad principal: muestra en lista o en tabla los elementos de la
 * tabla seleccionada en el panel lateral.
 */
public class DefaultAlphaActivity extends FragmentActivity implements FeedbackView {

    public static final Log LOG = LogFactory
            .getLog(DefaultAlphaActivity.class);
    /**
     * Whichever of listFragment or tableFragment is in R.id.fragment_container; refresh(),
     * refreshView() and the change-view action all go through it.
     */
    public BaseFormFragment currentFragment;

    /**
     * Loads the user and workspace configuration; initialize() and loadConfiguration() take
     * tableConfiguration from it.
     */
    public FRMDRDTableWorkSession workSession;
    /**
     * Source of every table shown in the drawer and scanned by applyPendingFilter(); null until
     * initialize() has loaded it.
     */
    public WKSTableConfiguration tableConfiguration;
    public SymbologyFactoryImpl symbologyFactory;

    /**
     * Default shared preferences, holding "showpending_preference" (default true, meaning all rows
     * are shown); set in initialize(), so it stays null before that.
     */
    public SharedPreferences preferences;
    public MapDrawerListener drawerToggle;
    public DrawerLayout drawerLayout;
    /**
     * Drawer controller that owns the drawer ListView and the selected table (currentTable), and
     * links back to this activity through its activity field.
     */
    public LayerDeleteTask leftDrawer;
    /**
     * Guards initialize() so the second call, from onResume right after onCreate, and every later
     * resume do nothing.
     */
    public boolean initialized = false;
    /**
     * Both fragments are cached, so switching views back and forth reuses the same instances
     * instead of creating new ones.
     */
    public AlphaListFragment listFragment;
    public AlphaTableFragment tableFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.activity_alpha);
        // Runs after setContentView, because initialize() looks up fragment_container,
        // drawer_layout and left_drawer in this layout.
        initialize();

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                 Intent returnedIntent) {
        // do something based on the request code specified in the intent
        // that
        // was used to start the activity for result
        switch (requestCode) {
            // Selección de un fichero CSV para importar
            case 757753137:
                // The error message is filled only on the failing branches; a successful result
                // with no data URI shows nothing.
                String errorMessage = "";
                if (resultCode == RESULT_OK) {
                    // obtenemos la url del archivo en content
                    Uri contentUri = returnedIntent.getData();

                    if (contentUri != null) {
                        // The content URI is first resolved to a file path, only to read the
                        // extension; the import dialog itself receives the original URI.
                        String path = FileUtils2.getPathFromUri(this,
                                contentUri);
                        File file = new File(path);
                        String ext = FileUtils2.getFileExtension(file);
                        // The check is case-insensitive, so "data.csv" and "DATA.CSV" both open
                        // the dialog, while "data.txt" gets the extension error with " CSV"
                        // appended.
                        if ("CSV".equalsIgnoreCase(ext)) {
                            // El archivo elegido es CSV
                            //Abrir dialogo de configuracion importación.
                            CsvImportDialog importDialog = new CsvImportDialog(this, this, this,
                                    com.vividsolutions.jts.util.MultiUseHelper.importTable, contentUri);
                            importDialog.show();
                        } else {
                            errorMessage = getString(R.string.error_fileimport_extension)
                                    + " CSV";
                            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    errorMessage = getString(R.string.error_fileimport_generic);
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        // Reached for every request code, including those this switch ignores.
        super.onActivityResult(requestCode, resultCode, returnedIntent);

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.alpha, menu);
        // Ahora mostrar u ocultar algunos items de menu
        boolean showpendingPreference = false;
        // Before initialize() sets the preferences, this stays false, so the item offers "show
        // all" until initialize() rebuilds the menu.
        if (preferences != null) {
            showpendingPreference = preferences.getBoolean(
                    "showpending_preference", true);
        }
        MenuItem acctionPendingItem = findMenuItem(R.id.action_showpending, menu);
        if (acctionPendingItem != null) {
            // The title and icon name the action the tap will perform, which is the opposite of
            // the current state: all rows are shown while the preference is true.
            if (!showpendingPreference) {
                acctionPendingItem.setTitle(R.string.action_showall);
                acctionPendingItem.setIcon(R.drawable.ic_action_showall);
            } else {
                acctionPendingItem.setTitle(R.string.action_showpending);
                acctionPendingItem
                        .setIcon(R.drawable.ic_action_showpending);
            }
        }
        // Cambiar la vista de tabla o lista
        MenuItem changeviewItem = findMenuItem(R.id.action_changeview, menu);

        // The item offers the other view: while the table fragment is shown it says list view, and
        // the other way round. It keeps its inflated look until a fragment exists.
        if (changeviewItem != null && currentFragment != null) {
            if (currentFragment instanceof AlphaTableFragment) {
                // Cambiamos a vista lista
                changeviewItem.setTitle(R.string.action_listview);
                changeviewItem.setIcon(R.drawable.ic_action_listview);
            } else {
                changeviewItem.setTitle(R.string.action_tableview);
                changeviewItem.setIcon(R.drawable.ic_action_tableview);
            }
        }

        //Change add icon based on user permissions
        MenuItem addIcon = findMenuItem(R.id.action_add, menu);
        // With no table selected, the add item keeps the visibility it was inflated with;
        // otherwise isCanCreate() decides it.
        Table currentTable = leftDrawer.currentTable;
        if (currentTable != null) {
            if (currentTable.isCanCreate()) {
                addIcon.setVisible(true);
            } else {
                addIcon.setVisible(false);
            }
        }

        // Force repaint legend
        if (leftDrawer != null) {
            // The drawer adapter is rebuilt from a fresh snapshot of the configured tables on
            // every menu rebuild, so a reloaded configuration shows up once the menu is
            // invalidated. If there is no configuration or table map, an empty list is used.
            ArrayList<Table> currenttables = null;
            if (tableConfiguration != null) {
                Map<String, Table> tableMap = tableConfiguration.getTables();
                if (tableMap != null) {
                    currenttables = new ArrayList<Table>(tableMap.values());
                }
            }
            if (currenttables == null) {
                currenttables = new ArrayList<Table>();
            }
            ((ListView) leftDrawer.leftTaskMenu)
                    .setAdapter(new TocAdapter(this, leftDrawer, currenttables,
                            symbologyFactory));
            // Menu rebuilds also follow table selection, so the title is refreshed here as well.
            updateTitle();
        }
        // Returning true lets the menu be displayed.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            // The toggle consumes the home icon tap that opens or closes the drawer; other items
            // fall through to the checks below.
            return true;
        }

        // Handle action bar actions click
        int itemId = item.getItemId();
        if (itemId == R.id.action_showpending) {
            boolean showpendingPreference = preferences.getBoolean(
                    "showpending_preference", true);
            // As on the map screen: with a b_insp table, the preference keeps the new state and
            // the list is reloaded.
            if (applyPendingFilter(showpendingPreference)) {
                // The stored flag is flipped only when some table has b_insp. Example: the flag is
                // true and one table has that column, so the base filter is applied, false is
                // stored, the enable message is shown and the current fragment reloads. With no
                // such column, the flag stays the same and only the no-field message appears.
                preferences.edit().putBoolean("showpending_preference", !showpendingPreference).commit();
                Toast.makeText(this, showpendingPreference ? R.string.showpending_enable
                        : R.string.showpending_disable, Toast.LENGTH_SHORT).show();
                refresh();
                return true;
            }
            Toast.makeText(
                    DefaultAlphaActivity.this,
                    getString(R.string.showpending_nofield),
                    Toast.LENGTH_SHORT).show();
            // The item counts as handled even when no table could be filtered.
            return true;
        } else {
            if (itemId == R.id.action_changeview) {
                if (currentFragment != null) {
                    if (currentFragment instanceof AlphaListFragment) {
                        // Cambiamos a vista tabla
                        if (tableFragment == null) {
                            tableFragment = new AlphaTableFragment();
                            Bundle args = getIntent().getExtras();
                            // The fragment receives the same intent extras the list fragment got.
                            tableFragment.setArguments(args);

                            tableFragment.symbologyFactory = symbologyFactory;
                            tableFragment.feedbackView = this;

                        }
                        if (leftDrawer != null) {
                            // Set on every switch, not only at creation, so the fragment always
                            // holds the current drawer controller.
                            tableFragment.leftDrawer = leftDrawer;
                        }
                        // Refrescar
                        tableFragment.loadContent();
                        // switch to fragment
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        fragmentManager
                                .beginTransaction()
                                .replace(R.id.fragment_container, tableFragment).commit();
                        currentFragment = tableFragment;

                    } else {
                        // Cambiar a list view
                        AlphaListFragment listFragment = getListFragment();
                        // Refrescar
                        listFragment.loadContent();
                        // switch to fragment
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        fragmentManager
                                .beginTransaction()
                                .replace(R.id.fragment_container, listFragment).commit();
                        currentFragment = listFragment;
                    }
                }
                // Runs even when no fragment exists, so the change-view item's title and icon are
                // re-derived after every switch.
                invalidateOptionsMenu();
                return true;

            } else {
                if (itemId == R.id.action_add) {
                    boolean addActionresolved = false;
                    // Utilizar orquestador para añadir elementos
                    if (leftDrawer.currentTable != null) {
                        // A new, empty entity tied to the selected table is passed to the finisher
                        // as the only element of the stats' errors list.
                        Entity entity = new Entity();
                        entity.setTable(leftDrawer.currentTable);
                        ArrayList<Entity> entities = new ArrayList<Entity>();
                        entities.add(entity);

                        FinisherFactory2 entFactory = FinisherFactory2.getInstance(this);
                        Table tableConfig = leftDrawer.currentTable;
                        Finisher finisher = null;
                        if (tableConfig != null) {
                            String createFinisher = tableConfig.getCreateFinisher();
                            // The table's create-finisher name is looked up in
                            // FinisherFactory2.instances, and the value found is passed to
                            // instantiateFinisher.
                            finisher = FinisherFactory2.instantiateFinisher(
                                    (String) FinisherFactory2.instances.get(createFinisher),
                                    this, this, this, null);
                        }
                        // Falls back to a plain save whenever the lookup yields no finisher, for
                        // example when the table names none.
                        if (finisher == null) {
                            finisher = new EntitySaveFinisher(this, this, this);
                        }
                        String finisherType = "Desconocido";
                        if (tableConfig != null) {
                            finisherType = tableConfig.getName();
                        }
                        // Example log line: "CreateFinisher para la tabla Parcelas --> " followed
                        // by the finisher's full class name.
                        StringBuilder logMsg = new StringBuilder(
                                "CreateFinisher para la tabla ");
                        logMsg.append(finisherType).append(" --> ")
                                .append(finisher.getClass().getName());
                        FinisherFactory2.log
                                .info(logMsg.toString());
                        ImportStats importResults = new ImportStats();
                        importResults.errors = entities;
                        finisher.doFinish(importResults);

                    } else {
                        Toast.makeText(
                                DefaultAlphaActivity.this,
                                getString(R.string.no_table_selected),
                                Toast.LENGTH_SHORT).show();

                    }
                    // The add item is reported as handled whether or not a table was selected.
                    addActionresolved = true;
                    return addActionresolved;
                } else if (itemId == R.id.action_about) {
                    Intent intent = new Intent(this, AboutActivity.class);
                    startActivity(intent);
                    return true;
                }
            }

        }
        // Item ids not matched above go to the framework's default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Obtiene el fragmento de la lista.
     */
    public final AlphaListFragment getListFragment() {
        // Created once; the intent extras, symbology factory and feedback target are fixed at that
        // point.
        if (listFragment == null) {
            // Instantiate a ListFragment
            listFragment = new AlphaListFragment();
            Bundle args = getIntent().getExtras();
            listFragment.setArguments(args);
            listFragment.symbologyFactory = symbologyFactory;
            listFragment.feedbackView = this;
        }
        // During initialize() the drawer controller does not exist yet when this is first called,
        // so the fragment gets it later in initialize().
        if (leftDrawer != null) {
            listFragment.leftDrawer = leftDrawer;
        }
        return listFragment;
    }

    /**
     * Refresca el menu y el contenido del fragmento actual.
     */
    @Override
    public final void refresh() {
        // Expects currentFragment to be set, which initialize() does only when the layout contains
        // fragment_container.
        invalidateOptionsMenu();
        currentFragment.loadContent();
    }


    public final void onDone() {
    }

    @Override
    public final void showProgress() {
        // Shows or hides the indeterminate progress indicator in the title bar. onCopyStart and
        // onDialogShown reuse these two methods.
        setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public final void hideProgress() {
        setProgressBarIndeterminateVisibility(false);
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
     * Returns a new list each time, so callers can hold it while the configuration changes; it is
     * empty when no configuration has been loaded.
     */
    public final ArrayList getTables() {
        ArrayList<Table> allTables = new ArrayList<Table>();
        if (tableConfiguration != null) {
            Map<String, Table> tableMap = tableConfiguration.getTables();
            Collection<Table> tablecollection = tableMap.values();
            allTables = new ArrayList<Table>(tablecollection);
        }
        return allTables;
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null) {
            // Done after state restore, so the drawer indicator matches whether the drawer was
            // left open or closed.
            drawerToggle.syncState();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only the first call does any work, because of the initialized guard.
        initialize();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // Re-applies the stored choice when returning from another activity. With a stored false,
        // the base filter is applied; with true (the default), it is removed. The menu and the
        // current fragment are then refreshed.
        applyPendingFilter(!preferences.getBoolean(
                "showpending_preference", true));
        invalidateOptionsMenu();
        refreshView();
    }

    /**
     * Intenta aplicar el filtro de elementos pendientes sobre todas las tablas.
     *
     * @param showpending
     */
    public final boolean applyPendingFilter(boolean showpending) {
        // Becomes true as soon as any table has a b_insp column; the result does not depend on
        // whether the filter was applied or removed.
        boolean result = false;
        String errorMessage;
        ArrayList otherTables = getTables();
        if (otherTables != null) {
            Iterator<Table> innertableit = otherTables
                    .iterator();
            while (innertableit.hasNext()) {

                Table someTable = innertableit.next();
                if (someTable == null) {
                    // Null entries are skipped instead of stopping the scan.
                    continue;
                }
                try {
                    // As the map screen does for its layers: on tables with b_insp, only the pending
                    // rows, or the table's own query back.
                    for (ColumnDef field : DaoFactory.getInstance(this)
                            .getTableDAO(someTable, null).getSqliteFields(someTable)) {
                        // The column name is matched ignoring case. Example: with tables A (has
                        // b_insp) and B (has none), only A's filter changes and true is returned.
                        if ("b_insp".equalsIgnoreCase(field.name)) {
                            result = true;
                            if (showpending) {
                                MapActivity.applyBaseFilter(someTable);
                            } else {
                                MapActivity.removeBaseFilter(someTable);
                            }
                        }
                    }
                } catch (Exception e) {
                    errorMessage = "Error al establecer filtro en showAll";
                    LOG.error(errorMessage, e);
                }
            }
        }
        return result;

    }

    public final MenuItem findMenuItem(int menubutton, Menu menu) {
        MenuItem menupendingView;
        try {
            // findItem returns null when the menu has no item with this id, and this method also
            // returns null when that error is caught.
            menupendingView = menu.findItem(menubutton);
        } catch (NoSuchFieldError e) {
            LOG.error("No se encuentra el elemento de menu " + menubutton, e);
            menupendingView = null;
        }
        return menupendingView;
    }

    public final void refreshView() {

        invalidateOptionsMenu();
        this.currentFragment.loadContent();

    }

    public final void loadConfiguration() {
        // If getWorkspaceConfiguration throws, tableConfiguration is left as the new empty object;
        // if getUserConfiguration throws, the earlier configuration stays.
        try {
            workSession.getUserConfiguration();
            tableConfiguration = new WKSTableConfiguration();
            tableConfiguration = (WKSTableConfiguration) workSession.getWorkspaceConfiguration();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.errorConversionXML),
                    Toast.LENGTH_LONG).show();
            LOG.error("Error al cargar la configuraci?n de usuario : " + e);
        }
        // La primera tabla pasa a ser la actual
        leftDrawer.currentTable = null;
        // The table list is read through the activity that the drawer controller holds, not
        // through this instance directly.
        DefaultAlphaActivity activity = leftDrawer.activity;
        List tables = activity.getTables();
        // The first configured table becomes the selection; an empty configuration leaves no table
        // selected.
        if (tables.size() > 0) {
            leftDrawer.currentTable = (Table) tables.get(0);
        }
        activity.refreshView();
        refreshView();
    }

    public final void initialize() {
        if (!initialized) {
            // Created first, because the list fragment, work session and drawer controller all
            // receive it.
            symbologyFactory = new SymbologyFactoryImpl();

            // Check that the activity is using the layout version with
            // the fragment_container FrameLayout
            if (findViewById(R.id.fragment_container) != null) {
                // Obtain and configure List
                listFragment = getListFragment();

                // Start list fragment by default
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .add(R.id.fragment_container, listFragment).commit();
                currentFragment = listFragment;
            }
            PointUtils.setBaseFolder("cartodroid");
            SharedPreferences prefs = getSharedPreferences("selectedProject", Context.MODE_PRIVATE);
            String current_project = prefs.getString("name", null);
            String messageToLoad = getString(R.string.loading);
            // Example: a stored name "norte" gives the loading text, the project label and
            // "norte". A missing or empty name, or the default project's name in any letter case,
            // gives the loading text and the default project name.
            if (current_project == null || "".equalsIgnoreCase(current_project) || getString(R.string.defaultProject).equalsIgnoreCase(current_project)) {
                messageToLoad += " " + getString(R.string.defaultProject);
            } else {
                messageToLoad += " " + getString(R.string.project) + " " + current_project;
            }

            Toast.makeText(this, messageToLoad, Toast.LENGTH_LONG).show();

            // A missing name falls back to the default project string for the subtitle and
            // PointUtils.projectName.
            PointUtils.projectName = getSharedPreferences("selectedProject", Context.MODE_PRIVATE).getString("name", getString(R.string.defaultProject));
            getActionBar().setSubtitle(PointUtils.projectName);
            // Inicia el almacenamiento interno
            AppConstants.setRootPath(StorageUtils.findExternalStoragePath());
            // Its folders (temp for shared files), as the map screen makes them when it starts first.
            FileUtils2.createProjectDirectories();
            // Detectar preferencias
            preferences = PreferenceManager
                    .getDefaultSharedPreferences(DefaultAlphaActivity.this);


            workSession = new FRMDRDTableWorkSession(
                    this, symbologyFactory);

            // the first time the file is loaded by default
            workSession.getUserConfiguration();
            tableConfiguration = (WKSTableConfiguration) workSession.getWorkspaceConfiguration();

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The drawer controller exists only from this point. The list fragment created above
            // is linked to it here, and updateTitle() below relies on it.
            leftDrawer = new LayerDeleteTask((ListView) findViewById(R.id.left_drawer),
                    this, this, symbologyFactory, this, this.drawerLayout);
            if (listFragment != null) {
                listFragment.leftDrawer = leftDrawer;
            }

            // A transparent scrim keeps the content behind the open drawer undimmed.
            drawerLayout.setScrimColor(Color.TRANSPARENT);
            drawerLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false means touches on the drawer layout are never consumed here
                    // and still reach normal handling.
                    return false;
                }
            });
            drawerToggle = new MapDrawerListener(this, this,
                    drawerLayout, 1);
            updateTitle();
            drawerLayout.setDrawerListener(drawerToggle);

            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
            // Rebuilds the menu now that the preferences, configuration and drawer controller are
            // in place.
            invalidateOptionsMenu();

            // Set last, so this block runs to the end before it counts as done.
            initialized = true;
        }

    }

    /**
     * Dereferences leftDrawer, so it is only valid once initialize() has created the drawer
     * controller.
     */
    public final void updateTitle() {
        if (leftDrawer.currentTable != null) {
            getActionBar().setTitle(leftDrawer.currentTable.getName());
        } else {
            getActionBar().setTitle(getString(R.string.app_name));
        }
        getActionBar().setSubtitle(PointUtils.projectName);
    }

    @Override
    public final void lockOrientation() {
        // Keeps the current rotation while locked; unlockOrientation() hands the choice back to
        // the device sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    public final void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

    }


}
