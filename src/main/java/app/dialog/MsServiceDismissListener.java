/*
 * Reacts to the closing of a service edit dialog by reloading the service repository into the
 * catalog adapter and redrawing it. It then expands the group of the edited service, finds that
 * service's row by name, and offers a load-layer prompt whose accept button gets the group and row
 * positions. The prompt appears only when the service has a group. A repository read failure is
 * logged and toasted, with the message chosen by which button opened the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.listeners.CancelListener;
import es.vellanor.ita.crtdrd.R;
import ogc.wms.WmsLayer;

import java.io.IOException;
import java.util.List;

/**
 * <p>Listener que recarga el repositorio de servicios al cerrarse el diálogo</p>
 *
 */
public final class MsServiceDismissListener implements DialogInterface.OnDismissListener {

    /**
     * Adaptador asociado al listener
     */
    public final CatalogExpandableAdapter listener;

    /**
     * Nombre del servicio
     */
    public final String serviceName;

    /**
     * Diálogo del servicio
     */
    public final ServiceEditDialog service;

    /**
     * Id que dispara el dialog
     */
    public final int serviceId;

    /**
     * The owning catalog dialog supplies the activity, the repository reader and the group
     * expansion.
     */
    public final MapServiceCatalogDialog owner;

    /**
     * Constructor
     */
    public MsServiceDismissListener(MapServiceCatalogDialog owner, final CatalogExpandableAdapter listener, final String serviceName,
                                    final ServiceEditDialog service, final int serviceId) {
        this.owner = owner;
        this.listener = listener;
        this.serviceName = serviceName;
        this.service = service;
        this.serviceId = serviceId;
    }

    /**
     * @see DialogInterface.OnDismissListener#onDismiss(DialogInterface)
     */
    @Override
    public final void onDismiss(final DialogInterface dialog) {

        // Cargamos los datos y expandimos el grupo en que se
        // haya incluido el nuevo servicio
        try {

            // Cargamos los datos
            owner.readRepository(this.listener, this.serviceName);

            // Notificamos al adapter para que renderice la nueva información
            this.listener.notifyDataSetChanged();

            // Obtenemos el grupo
            final WmsLayer wl = this.service.serviceInfo;

            // Expandimos el grupo
            final WmsLayer info = this.service.serviceInfo;
            // wl and info both reference the same serviceInfo object.
            final int gPos = MapServiceCatalogDialog.expandMatchingGroup(owner, this.listener, wl.group);

            // Obtenemos la fila
            final List wmsGroup = ((List) this.listener.childrenByGroup.get(info.group));
            // The row defaults to 0 when the group has no list or no name matches, so the prompt
            // then targets the group's first row.
            int wPos = 0;
            if (wmsGroup != null) {

                // The name match is exact and case-sensitive, and the first matching row wins.
                for (int count = 0; count < wmsGroup.size(); count++) {
                    if (((WmsLayer) wmsGroup.get(count)).name.equals(info.name)) {
                        wPos = count;
                        break;
                    }
                }
            }

            // Montamos el menu emergente
            final Context context = new android.view.ContextThemeWrapper(owner.activity,
                    android.R.style.Theme_Holo_Dialog);
            final Dialog d = new AlertDialog.Builder(context).setTitle(R.string.load_layer).setPositiveButton(
                    R.string.accept,
                    new GroupDeleteClickListener(this, gPos, wPos))
                    .setNegativeButton(R.string.cancel, new CancelListener(this, 8))
                    .create();
            // The prompt is always built but shown only for a service that has a group.
            if (info.group != null) {
                d.show();
            }
        } catch (IOException e) {
            // If the opening id is the add button, the adding error text is used, otherwise the
            // loading one. The same formatted text is logged and shown as a toast.
            MapServiceCatalogDialog.LOG.error(String.format(owner.activity.getString(
                    this.serviceId == R.id.dialog_addnewmapservice_addbutton ? R.string.error_addingNewMSService :
                            R.string.error_loadingMSService), owner.serviceName), e);
            Toast.makeText(owner.activity, String.format(owner.activity.getString(
                    this.serviceId == R.id.dialog_addnewmapservice_addbutton ? R.string.error_addingNewMSService :
                            R.string.error_loadingMSService), owner.serviceName), Toast.LENGTH_SHORT).show();
        }
    }

}
