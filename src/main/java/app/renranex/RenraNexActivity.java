/*
 * Base screen for a form read from an XML file. onCreate shows the loading view, asks the subclass
 * for the form name and its file path, and turns the file into a Form with XStream. It then sets
 * the title and calls loadTable when the static entity has a table. A missing name, an unreadable
 * file or a form that fails to parse shows a toast and closes the activity. The back key and the
 * home button both go through an exit confirmation. The menu opens the entity's pictures or a
 * delete dialog whose buttons are handled by ConfirmClickListener.
 */
package app.renranex;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.entity.FormPagerAdapter;
import app.feedback.FeedbackView;

import com.thoughtworks.xstream.XStream;

import es.vellanor.ita.crtcyl.client.configure.utils.XStreamConfiguration;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.PictureListActivity;
import es.vellanor.ita.frmdrd.client.ui.form.Form;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class RenraNexActivity extends FragmentActivity {

    /**
     * Static, so it is shared by every instance. It must be set before onCreate, which reads its
     * table.
     */
    public static Entity entity;
    public static final Log LOG = LogFactory.getLog(RenraNexActivity.class);

    public FormPagerAdapter dataSource;

    public Button acceptButton;
    public Button cancelButton;
    public CheckBox picturesCheckBox;
    public static ActionMode actionMode;
    public String uuid;
    public Form form;
    public static FeedbackView feedbackView;
    /**
     * Pantalla que abrió el formulario; se cierra también al borrar la entidad (OperationTask).
     */
    public static android.app.Activity callerActivity;
    public LinearLayout loadingLayout;
    public LinearLayout containerLayout;


    /**
     * A null name makes onCreate finish with an error.
     */
    public abstract String getFormName();

    /**
     * Called from onCreate only when entity has a table.
     */
    public abstract void loadTable();

    public abstract void initContent();

    public abstract void onTableReady();

    /**
     * Obtener fichero xml con la definicion del formulario
     */
    public abstract String resolveFormFile(String formName);

    public final void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        containerLayout.setVisibility(View.GONE);
    }

    public final void showContent() {
        loadingLayout.setVisibility(LinearLayout.GONE);
        containerLayout.setVisibility(LinearLayout.VISIBLE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // base class
        super.onCreate(savedInstanceState);

        // layout
        setContentView(R.layout.tool_renranex_finisher_fromxml);
        // se bloquea la orientación actual
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        //Añadimos el boton de Atras al action bar.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }

        // Obtenemos los contenedores
        loadingLayout = (LinearLayout) findViewById(R.id.tool_alphaeditxml_loading);
        containerLayout = (LinearLayout) findViewById(R.id.tool_alphaeditxml_container);
        LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.tool_alphaeditxml_buttons);
        acceptButton = (Button) findViewById(R.id.tool_alphaeditxml_accept);
        cancelButton = (Button) findViewById(R.id.tool_alphaeditxml_cancel);

        // Loading stays visible for the rest of onCreate; nothing in this class calls showContent.
        showLoading();

        /* LEER FORMULARIO XML */

        final String formName = getFormName();
        // leer el xml y cargar el formulario
        if (formName != null) {
            String formPath = resolveFormFile(formName);
            // The whole file is read into a string before parsing. A null result counts as not
            // found, and the message includes the path.
            String xml = FileUtils2.readFileToString(formPath);
            // Each error path returns right after finishWithError, because finish does not stop
            // onCreate from running on.
            if (xml == null) {
                finishWithError(Toast.LENGTH_LONG, getString(R.string.errorXMLFormNotfound) + " " + formPath);
                return;
            }
            // XML a objeto
            XStream xStream = XStreamConfiguration.getRobustXStreamInstance();
            XStreamConfiguration.setAliasesXMLForm(xStream);
            try {
                form = (Form) xStream.fromXML(xml);
            } catch (Exception e) {
                LOG.error(RenraNexActivity.this.getString(R.string.errorXMLForm), e);
                finishWithError(Toast.LENGTH_SHORT, RenraNexActivity.this.getString(R.string.errorXMLForm));
                return;
            }

        }
        // Form is still null here when getFormName returned null.
        if (form == null) {
            finishWithError(Toast.LENGTH_SHORT, getString(R.string.errorXMLForm));
            return;
        }

        // Mostrar título
        this.setTitle(form.getName());

        // Al encontrar una propiedad 'table'. Buscar los datos en la base de datos
        if (entity.getTable() != null) {
            loadTable();
        }
    }

    /**
     * Shows the toast before finishing. Callers pass a long duration for a missing file and a
     * short one for parse errors.
     */
    public final void finishWithError(int duration, String text) {
        Toast.makeText(RenraNexActivity.this, text, duration).show();
        RenraNexActivity.this.finish();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.userformalphaedit, menu);
        MenuItem pictures = null;
        try {
            pictures = menu.findItem(R.id.action_pictures);
        }catch (NoSuchFieldError e){
            LOG.error("No se encuentra el elemento de menú "+R.id.action_pictures,e);
        }
        // The pictures item is hidden until uuid is set, since uuid is what the pictures screen
        // receives. The delete item is hidden every time the menu is built.
        if (uuid == null) {
            pictures.setVisible(false);
        }
        MenuItem delete = null;
        try{
            delete = menu.findItem(R.id.action_delete);
        }catch(NoSuchFieldError e){
            LOG.error("No se encuentra el elemento de menú "+R.id.action_delete,e);
        }
        delete.setVisible(false);
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that leaving always goes through the confirmation dialog, the same
        // one the home button opens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //Dialogo al pulsar el boton Atras
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            confirmExit();
            return true;
        }else if (id == R.id.action_pictures) {
            // PictureListActivity receives the uuid and the entity's picture label as the UUID_KEY
            // and LABEL_KEY extras.
            Intent intentPictures = new Intent(this,
                    PictureListActivity.class);
            Bundle bundlePictures = new Bundle();
            bundlePictures.putString("UUID_KEY", uuid);
            bundlePictures.putString("LABEL_KEY",
                    entity.getPictureLabel());
            intentPictures.putExtras(bundlePictures);
            startActivity(intentPictures);
            return true;
        } else if (id == R.id.action_delete) {
            // Diálogo de borrado de la entidad
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();

            View view = inflater.inflate(R.layout.deletefeature_dialog,
                    null);
            // Kept in a field rather than a local, so its checked state stays reachable from this
            // activity after the dialog is answered.
            picturesCheckBox = (CheckBox) view
                    .findViewById(R.id.deletefeature_picturescheck);
            // Accept and cancel share ConfirmClickListener and are told apart by the mode number.
            builder.setView(view)
                    // Add action buttons
                    .setPositiveButton(R.string.accept,
                            new ConfirmClickListener(this, 1))
                    .setNegativeButton(R.string.cancel,
                            new ConfirmClickListener(this, 0)).create()
                    .show();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void confirmExit() {
        // The Holo dialog theme wrapper styles this dialog apart from the activity theme. Accept
        // and cancel again go to ConfirmClickListener, each with its own mode.
        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog))
                .setTitle(R.string.exit_nosave)
                .setPositiveButton(R.string.accept, new ConfirmClickListener(this, 3))
                .setNegativeButton(R.string.cancel,
                        new ConfirmClickListener(this, 2)).create().show();
    }
}
