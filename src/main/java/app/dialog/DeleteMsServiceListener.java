package app.dialog;

import android.content.DialogInterface;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.client.configure.MapServiceRepositoryWriter;
import es.vellanor.ita.crtdrd.R;
import ogc.wms.WmsLayer;

import java.io.IOException;

/**
 * <p>Listener que elimina un servicio del repositorio de servicios de mapas</p>
 *
 */
public final class DeleteMsServiceListener implements DialogInterface.OnClickListener {

    /**
     * Nombre del servicio
     */
    public final String serviceName;

    /**
     * Capa del servicio
     */
    public final WmsLayer service;

    public final int serviceId;

    /**
     * Adaptador asociado al listener
     */
    public final CatalogExpandableAdapter adapter;

    public final MapServiceCatalogDialog owner;

    /**
     * Constructor
     */
    public DeleteMsServiceListener(MapServiceCatalogDialog owner, final String serviceName, final int serviceId,
                                   final WmsLayer service, final CatalogExpandableAdapter adapter) {
        this.owner = owner;
        this.serviceName = serviceName;
        this.serviceId = serviceId;
        this.service = service;
        this.adapter = adapter;
    }

    /**
     * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        // Deletes the service from the repository, rereads it, then refreshes the adapter. The
        // reread must follow the delete or the list would still show the service.
        try {

            // Actualizamos las lista de servicios
            final MapServiceRepositoryWriter mapServiceRepositoryWriter = MapServiceRepositoryWriter.getInstance(owner.activity, owner.serviceName);
            mapServiceRepositoryWriter.deleteMSLayer(this.serviceName, this.serviceId, this.service, owner.activity);

            // Cargamos de nuevo el contenido del fichero de repositorio
            owner.readRepository(this.adapter, this.serviceName);

            // Notificamos al adapter para que renderice la nueva información
            this.adapter.notifyDataSetChanged();
        } catch (IOException e) {
            // On IOException the adapter keeps its old content. The message names
            // owner.serviceName, not this listener's serviceName.
            MapServiceCatalogDialog.LOG.error(String.format(owner.activity.getString(R.string.error_deletingMSService), owner.serviceName), e);
            Toast.makeText(owner.activity, String.format(owner.activity.getString(R.string.error_deletingMSService), owner.serviceName), Toast.LENGTH_SHORT).show();
        }

    }

}
