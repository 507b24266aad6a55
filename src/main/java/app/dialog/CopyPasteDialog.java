package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.feedback.FeedbackView;
import es.vellanor.ita.crtcyl.core.model.AggregatedLayer;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dialog for choosing the destination layer for copied features. It offers only layers that allow
 * pasting and share the source layer's vectorial type.
 */
public final class CopyPasteDialog extends Dialog {

    /**
     * Context desde el que se lanza el dialog
     */
    public final Context context;

    /**
     * Presenter
     */
    public final FeedbackView feedbackView;

    public final ActionMode actionMode;

    public VectorialLayer sourceLayer;

    /**
     * Entidades seleccionadas para copiar
     */
    public List features;

    /**
     * Logging
     */
    public static final Log LOG = LogFactory.getLog(CopyPasteDialog.class);

    /**
     * Lista de capas seleccionables para copiar o cortar
     */
    public final ArrayList selectableLayers = new ArrayList<>();

    /**
     * Adapter para el select de capas del dialogo
     */
    public ArrayAdapter adapter;

    /**
     * Capa seleccionada por el usuario para copiar o cortar
     */
    public Layer selectedLayer;

    /**
     * Control para indicar la capa de destino
     */
    public TextView targetView;

    /**
     * Select para escoger la capa destino
     */
    public Spinner layerSpinner;
    public TextView messageView;
    public Button cancelButton;

    public boolean initialized;


    /**
     * With a null or empty features list, only context, feedbackView and actionMode are set. Title,
     * views, listeners and the layer list stay unset, and sourceLayer and the view fields remain
     * null.
     */
    public CopyPasteDialog(final Context context, final FeedbackView feedbackView, final CrtdrdMapFragment mapFragment, final ActionMode mapActionMode, final List features) {

        super(new android.view.ContextThemeWrapper(context,
                android.R.style.Theme_Holo_Dialog));

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.copypasteentity_dialog);

        this.context = context;
        this.feedbackView = feedbackView;
        this.actionMode = mapActionMode;

        // indicar que todavia no se ha inicializado
        this.initialized = false;

        // Obtenemos la lista de entidaes seleccionadas
        if (features != null && features.size() > 0) {

            this.features = features;

            // Establecemos el título del dialogo utilizando el nombre de la capa
            String title = context.getString(R.string.copy);

            // capa de orígen. Todas las features deben ser de la misma capa
            Feature first = (Feature) this.features.get(0);
            // Only the first feature is read. Its layer must be a VectorialLayer or the cast
            // throws.
            this.sourceLayer = (VectorialLayer) first.getLayer();
            if (sourceLayer.getName() != null) {
                title = FragmentHelpers.newBuilderPair(title, " ").append(sourceLayer.getName()).toString();
            }
            this.setTitle(title);

            this.targetView = findViewById(R.id.dialog_copypasteentity_target);

            // Spinner para la selección de capas de destino
            this.layerSpinner = findViewById(R.id.dialog_copypasteentity_spinner);
            this.layerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onNothingSelected(AdapterView parent) {
                }

                @Override
                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                    // selectedLayer follows the user's spinner choice.
                    selectedLayer = (Layer) parent.getItemAtPosition(position);
                }
            });

            this.messageView = findViewById(R.id.dialog_copypasteentity_text);
            // The no-layer message is always filled in but is shown only when no layer qualifies.
            this.messageView.setText(context.getResources().getString(R.string.copypaste_nolayer) + " " + sourceLayer.getName());

            // boton accept para aplicar y cerrar el dialog
            final Button accept = findViewById(R.id.dialog_copypasteentity_accept);
            accept.setOnClickListener(new CopyDialogClickListener(this, 0));

            // boton cancel para cerrar el dialog
            this.cancelButton = findViewById(R.id.dialog_copypasteentity_cancel);
            this.cancelButton.setOnClickListener(new CopyDialogClickListener(this, 1));

            // Se añade un handler para cuando se destruye el objeto
            super.setOnDismissListener(new DialogDismissListener(this, 0));

            // Obtenemos la lista de capas visibles
            final List mapLayers = mapFragment.getLayers();
            // A null layer list leaves the selection empty.
            if (mapLayers != null) {
                for (Layer ml : (List<Layer>) mapLayers) {
                    addLayer(ml);
                }
            }
            // The adapter wraps selectableLayers, so the list must be filled before this point.
            this.adapter = new ArrayAdapter(this.context, R.layout.spinner_item, this.selectableLayers);
            this.layerSpinner.setAdapter(adapter);
            // With no candidate layers, the cancel button is hidden and selectedLayer stays null.
            if (!this.adapter.isEmpty()) {
                this.selectedLayer = (Layer) this.adapter.getItem(0);
            } else {
                cancelButton.setVisibility(View.GONE);
            }

            if (this.selectableLayers.size() == 0) { // Si no hay capas quitamos los controles
                targetView.setVisibility(View.GONE);
                layerSpinner.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Metodo para añadir una capa a la lista de capas seleccionables
     * @param layer
     */
    public final void addLayer (Layer layer){

        // Null layers are ignored. Aggregated layers are walked recursively so nested vectorial
        // layers are offered, and any other layer type is ignored.
        if (layer == null)
            return;

        if (layer instanceof VectorialLayer) {

            VectorialLayer vectorial = (VectorialLayer) layer;

            // Comprobamos que sea del mismo tipo que la capa de orígen
            // y editable
            if (vectorial.isCanPaste() && vectorial.getVectorialType() ==
                    sourceLayer.getVectorialType())

                this.selectableLayers.add(vectorial);

        } else {
            if (layer instanceof AggregatedLayer) {

                List layers = ((AggregatedLayer) layer).getLayers();
                if (layers != null){
                    Iterator it = layers.iterator();
                    while (it.hasNext()) {
                        Layer aLayer = (Layer) it.next();
                        addLayer (aLayer);
                    }
                }
            }
        }
    }


}
