package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import es.vellanor.ita.crtdrd.tools.location.LocationSketchService;

/**
 * Listener que recibe cambios en la localización. Mientras el servicio esté
 * registrando, cada nueva posición obtenida (con independencia de la precisión
 * actual) se pasa al servicio de sketch.<br/>
 */
public final class LocationSketchListener implements LocationListener {

       public final LocationSketchService service;

       public LocationSketchListener(LocationSketchService service) {
         this.service = service;
       }

       /**
        * The tracking flag is read on every fix. Fixes that arrive while the service is not
        * tracking are dropped, not queued.
        */
       @Override
       public void onLocationChanged(Location location) {
    	   // sea cual sea su precisión, se integra la localización en el sketch
    	   if (service.tracking)
    		   service.handleLocation(location);
       }

       /**
        * Provider and status changes are ignored; only new fixes reach the sketch service.
        */
       @Override
       public void onProviderDisabled(String provider) {
    	   // do nothing
       }

       @Override
       public void onProviderEnabled(String provider) {
    	   // do nothing
       }

       @Override
       public void onStatusChanged(String provider, int status, Bundle extras) {
    	   // do nothing
       }
}
