package es.vellanor.ita.crtdrd.tools.location;


import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.widget.Toast;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;


import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.R;

import app.listeners.AppConstants;
import app.listeners.MapActivity;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.location.LocationSketchListener;

import app.geom.GeometryUtils;

/**
 * Foreground service that feeds GPS and network fixes into the active map sketch. It talks to the
 * activity through the ResultReceiver: code 0 when capture can start, 1 with a "latLong" extra for
 * each accepted point, and -1 when capture ends.
 */
public class LocationSketchService extends Service {

    // LocationService necesita un LocationManager para capturar las coordenadas
    public LocationManager locationManager;
    //LocationListener que se usará tanto para UD como para localización GPS
    public LocationSketchListener locationListener;
    //si es true, el servicio capturará coordenadas GPS
    public boolean tracking = false;
    //último punto capturado, para calcular la distancia desde el que se está capturando
    public LatLng lastLatLng;
    //receiver para comunicarse con la actividad
    public ResultReceiver receiver;
    public Class activeTool;
    public String activeLayer;
    public static final Log logger = LogFactory.getLog(LocationSketchService.class);
    public NotificationCompat.Builder notificationBuilder;
    public Notification notification;
    public String channelId;
    public String distanceUnits;
    /**
     * Largest accuracy radius accepted, in metres as reported by Location.getAccuracy(). Fixes
     * with a larger radius are rejected.
     */
    public float minAccuracy;
    /**
     * A new point must lie strictly farther than this from the last published point, measured in
     * MAP_SRID units.
     */
    public float minDistance;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        channelId = getString(R.string.app_name);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        distanceUnits = prefs.getString("map_units_preference", "0");
        // Preferences hold these numbers as strings, and a value that is not a number makes
        // parseFloat throw here. Defaults are 30 for accuracy and 15 for distance.
        minAccuracy = Float.parseFloat(prefs.getString("map_minlocationaccuracy_preference", String.valueOf(30.0F)));
        minDistance = Float.parseFloat(prefs.getString("map_mindistancebetweenconsecutivepoints_preference", String.valueOf(15.0F)));

        logger.info("Servicio creado");

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Checked before the intent is read. Without fine location the service does not capture
        // and, being START_NOT_STICKY, is not recreated by the system.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            tracking = false;
            return START_NOT_STICKY;
        }

        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case "ACTION_SERVICE_START":
                tracking = true;
                receiver = intent.getParcelableExtra("receiver");
                lastLatLng = intent.getParcelableExtra("lastLatLong");
                activeLayer = intent.getStringExtra("activeLayer");
                activeTool = (Class) intent.getSerializableExtra("activeTool");

                // The notification and its channel are built once per capture, until a stop, so the
                // layer and tool put into the map intent are those of the capture's first start.
                if (notification == null) {


                    String channelNameText = getString(R.string.GPS_mapping);
                    String channelDescText = getString(R.string.GPS_mapping_desc);


                    // Notification channels exist only from Android O. The channel must be
                    // registered before the notification is posted, and older versions get no
                    // channel id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        // Channel
                        NotificationChannel channel = new NotificationChannel(channelId, channelNameText, NotificationManager.IMPORTANCE_DEFAULT);
                        channel.setDescription(channelDescText);
                        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.createNotificationChannel(channel);
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? channelId : null);

                    builder.setSmallIcon(R.drawable.ic_add_location);
                    builder.setContentTitle(getString(R.string.capturing_points));
                    builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    notificationBuilder = builder;
                    Intent viewMapIntent = new Intent(this, DefaultMapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("activeLayer", activeLayer);
                    bundle.putSerializable("activeTool", activeTool);
                    viewMapIntent.putExtra("locationServiceBundle", bundle);
                    // SINGLE_TOP reuses the map activity if it is already on top and delivers the
                    // bundle to it instead of opening another copy.
                    viewMapIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // PendingIntent que abre el mapa al pulsar la notificación
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, viewMapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, bundle);
                    notificationBuilder.setContentIntent(pendingIntent);

                    Intent intentStop = new Intent(this, LocationSketchService.class);
                    intentStop.setAction("ACTION_SERVICE_STOP");
                    PendingIntent pIntentStop = PendingIntent.getService(this, 0, intentStop, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    // acción de la notificación para detener la captura de puntos
                    notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_tool_x, getResources().getString(R.string.stopCapturingPoints), pIntentStop));

                    notification = notificationBuilder.build();

                    // publishLocation uses the same id, so later updates replace this foreground
                    // notification instead of adding new ones.
                    startForeground(17121980, notification);
                }

                // Updates are registered once per capture, and later starts reuse the listener. Zero
                // time and zero distance ask for every fix, and handleLocation does the filtering.
                if (locationManager == null) {
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    locationListener = new LocationSketchListener(this);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                }

                //Obtener la última posición conocida
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // The last GPS fix is preferred, and the network one is used only when GPS has
                // none. Both may be null, which handleLocation ignores.
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                //indicarle a la actividad que puede activar los controles del diálogo de captura de puntos
                receiver.send(0, null);

                handleLocation(location);

                break;
            // Stopping leaves the foreground state and removes the location updates, so a later
            // start builds the notification and registers the updates again.
            case "ACTION_SERVICE_STOP":
                //mostrarle a la actividad que ha finalizado la captura de puntos por GPS
                receiver.send(-1, null);
                stopForeground(true);
                notification = null;
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                    locationManager = null;
                }
                break;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Updates are removed before the listener reference is dropped, so the manager stops
        // delivering to it.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
            if (locationListener != null) {
                locationListener = null;
            }

        }
        activeTool = null;
        activeLayer = null;
        // Tells the activity that capture ended even when the service is destroyed without a stop
        // action.
        if (receiver != null) {
            receiver.send(-1, null);
        }
        receiver = null;
        tracking = false;
        stopForeground(true);
        notification = null;
        super.onDestroy();
    }

    /**
     * Publishes a fix only when its accuracy is within minAccuracy and, if a previous point
     * exists, it lies more than minDistance away. With the default 15, a fix exactly 15 units away
     * is dropped and one 15.1 away is published.
     */
    public void handleLocation(Location location) {

        if (location == null) {
            return;
        }
        //si la precisión es inferior al valor configurado, trabajar con ella
        if (location.getAccuracy() <= minAccuracy) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            LatLng lastLatLngLocal = lastLatLng;

            boolean mostrar = true;
            if (lastLatLngLocal != null) {
                //calcular la distancia desde el último punto
                GeometryFactory gf = new GeometryFactory();

                Coordinate coord1 = new Coordinate();
                coord1.x = lastLatLngLocal.longitude;
                coord1.y = lastLatLngLocal.latitude;
                Point point1 = gf.createPoint(coord1);
                // Both points go from WGS84 longitude/latitude (EPSG 4326) into the map SRID, so
                // the distance is in map units rather than degrees. x is longitude and y is
                // latitude.
                point1 = (Point) GeometryUtils.transformGeometry(point1, 4326, AppConstants.MAP_SRID);

                Coordinate coord2 = new Coordinate();
                coord2.x = latLng.longitude;
                coord2.y = latLng.latitude;
                Point point2 = gf.createPoint(coord2);
                point2 = (Point) GeometryUtils.transformGeometry(point2, 4326, AppConstants.MAP_SRID);

                if (point2 != null && point1 != null) {
                    double distance = point2.distance(point1);
                    if (!(distance > minDistance)) {
                        mostrar = false;
                    }
                } else {
                    // If either transformation yields null, the fix is dropped rather than
                    // published without a distance check.
                    mostrar = false;
                }
            }

            if (mostrar) {
                //llamar al método de la actividad para mostrar en el mapa
                publishLocation(latLng);
                // Only published points move the reference, so distance is measured from the last
                // shown point, not the last received fix.
                lastLatLng = latLng;
            }
        } else {
            //mostrar un mensaje indicando que es necesario esperar para obtener una mayor precisión
            Toast.makeText(this, getString(R.string.notenoughlocationprecision) + " (" + location.getAccuracy() + " m.)", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the point to the activity, then updates the notification text from the first geometry
     * of the active sketch.
     */
    public void publishLocation(LatLng latLng) {
        //enviar los datos (tipo y coordenadas del punto)
        if (receiver != null) {
            Bundle extras = new Bundle();
            extras.putParcelable("latLong", latLng);
            receiver.send(1, extras);
        }

        //mostrarlo en la notificación
        MapActivity activity = MapActivity.instance;

        Sketch skt = activity.mapFragment.getSketchManager().getSketch((Action) activity.activeOperation);
        if (skt != null && skt.getGeometrias().size() > 0) {
            Geometry target = (Geometry) skt.getGeometrias().get(0);
            NotificationManager notifManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Only lines and polygons change the notification text. Other geometry types leave it
            // as it is.
            if (target instanceof LineString) {
                //mostrar con formato de distancia
                notificationBuilder.setContentText(getText(R.string.length) + ": " + GeometryUtils.formatLength(target));
                notifManager.notify(17121980, notificationBuilder.build());
            } else if (target instanceof Polygon) {
                //mostrar con formato de superficie
                notificationBuilder.setContentText(getText(R.string.area) + ": " + GeometryUtils.formatArea(target,  distanceUnits));
                notifManager.notify(17121980, notificationBuilder.build());
            }
        }
    }
}
