/*
 * Records compass azimuth over time from the accelerometer and magnetic-field sensors, and looks
 * up the azimuth nearest a given time. start() resets the buffers and registers this object as
 * listener for both sensors. onAccuracyChanged turns the shared reliable flag on or off from the
 * magnetometer's accuracy, and onSensorChanged only works while that flag is on. Each usable pair
 * of readings becomes a rotation matrix, which is remapped for screen rotation and device pose;
 * its azimuth is then appended to samples with the wall-clock time. getAzimuthAt unregisters the
 * listener and binary-searches samples, relying on them being in ascending time order.
 */
package app.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class for retrieving orientation information from android sensors.
 *
 */
public final class OrientationTracker implements SensorEventListener {

    /**
     * Singleton instance.
     */
    public static OrientationTracker instance = null;
    /**
     * Logging.
     */
    public final static Log log = LogFactory.getLog(OrientationTracker.class);
    /**
     * Display whose getRotation() decides how onSensorChanged remaps the rotation matrix.
     */
    public final Display display;
    public final SensorManager sensorManager;

    /**
     * Only looks up the window and sensor services; no listener is registered until start() is
     * called.
     */
    public OrientationTracker(final Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.display = wm.getDefaultDisplay();
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Sensor data.
     */
    /**
     * Data returned by the geomagnetic field sensor.
     */
    public float[] geomagnetic;
    /**
     * Latest accelerometer reading, copied per event; it is null until the first one arrives and
     * is not cleared by start(), so readings from an earlier run persist.
     */
    public float[] gravity;
    /**
     * Output buffers for the SensorManager calls, allocated fresh in start().
     */
    public float[] rotationMatrix;
    public float[] adjustedRotationMatrix;
    public float[] inclinationMatrix;
    public float[] orientation;

    /**
     * Are the sensors available in this device/android version?.
     */
    public boolean sensorsAvailable;

    /**
     * Registered samples.
     */
    public ArrayList<SensorSample> samples;

    /**
     * Is the sensor information reliable?
     */
    public boolean reliable;

    /**
     * Stops listening to the sensors and retrieves the value of azimuth for
     * the specified timestamp.
     */
    public Double getAzimuthAt(long timestamp) {
        // Unless start() found both sensors there are no samples to search, so null is returned.
        if (!sensorsAvailable) {
            return null;
        }

        // Sampling stops first so that no sample is appended while the list is searched; start()
        // must be called again to resume.
        this.sensorManager.unregisterListener(this);

        // With an empty list, last is -1, so the loop never runs and null is returned. Take
        // timestamps 100, 200, 300, 400 and a query of 330: mid 1 holds 200 < 330, so first
        // becomes 2, and since 300 <= 330 the search continues on [2,3]. That pair is a leaf with
        // offsets 30 and -70, and the smaller distance picks the sample at 300.
        final int size = samples.size();
        // binary search
        int first = 0;
        int last = size - 1;
        int mid = size - 1;
        SensorSample result = null;
        while (first <= last) {
            mid = (first + last) / 2;
            if (first == last) {
                // last element, check it and leave
                result = (SensorSample) samples.get(mid);
                break;
            }
            // With two candidates left, the one whose timestamp is closer to the query wins, and a
            // tie goes to the later one.
            if (last - first == 1) {
                // leaf node, no more to search
                long timestampFirst = timestamp - samples.get(first).timestamp;
                long timestampLast = timestamp - samples.get(last).timestamp;

                if ((timestampLast < 0) && (timestampFirst < 0)) {
                    timestampFirst = Math.abs(timestampFirst);
                    timestampLast = Math.abs(timestampLast);
                }
                // return the nearest
                if (Math.abs(timestampLast) > Math.abs(timestampFirst)) {
                    result = (SensorSample) samples.get(first);
                } else {
                    result = (SensorSample) samples.get(last);
                }
                break;

            } else {
                // keep searching
                long current = ((SensorSample) samples.get(mid)).timestamp;

                if (current == timestamp) {
                    result = (SensorSample) samples.get(mid);
                    break;
                } else if (current >= timestamp) {
                    // mid stays inside the range because it may itself be the nearest sample after
                    // the query.
                    last = mid;
                } else {
                    // If the next sample is also at or before the query, the search moves right.
                    // Otherwise the query lies between mid and first, and mid, the earlier sample,
                    // is returned without comparing distances; for example, timestamps 100, 200,
                    // 300 with a query of 290 return 200.
                    first = mid + 1;
                    // avoid the duplication if unnecessary
                    if (((SensorSample) samples.get(first)).timestamp <= timestamp) {
                        continue;
                    }
                    result = (SensorSample) samples.get(mid);
                    break;
                }
            }
        }
        // The float azimuth is widened to Double; null means no sample was found.
        return result == null ? null : Float.valueOf(result.value).doubleValue();
    }

    /**
     * Resets the collected data and registers the sensor listeners.
     */
    public void start() {
        // Stays false until both sensors are known to exist, so getAzimuthAt returns null in the
        // meantime.
        sensorsAvailable = false;
        // reset matrix
        rotationMatrix = new float[9];
        adjustedRotationMatrix = new float[9];

        inclinationMatrix = new float[9];

        // init orientation
        orientation = new float[3];

        // init azimuth list
        samples = new ArrayList<SensorSample>();

        // Events are ignored until the magnetometer reports low accuracy or better through
        // onAccuracyChanged.
        reliable = false;
        // The accelerometer reading serves as the gravity vector for getRotationMatrix.
        final Sensor sensorGravity = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        final Sensor sensorGeoMagnetic = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        if (sensorGravity != null) {
            this.sensorManager.registerListener(this, sensorGravity,
                    SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
        }

        if (sensorGeoMagnetic != null) {
            this.sensorManager.registerListener(this, sensorGeoMagnetic,
                    SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
        }

        // Azimuth needs both sensors.
        sensorsAvailable = sensorGeoMagnetic != null && sensorGravity != null;

        // If only one sensor exists, its registration is undone so that no events arrive that
        // could never be used.
        if (!sensorsAvailable) {
            this.sensorManager.unregisterListener(this);
        }
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        // Only the magnetometer's accuracy sets the reliable flag; accelerometer accuracy is
        // ignored.
        if (sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD) {
            return;
        }
        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                log.info("Unreliable");
                reliable = false;
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                log.info("Low Accuracy");
                reliable = true;
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                reliable = true;
                log.info("Medium Accuracy");
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                log.info("High Accuracy");
                reliable = true;
                break;
            // Any other status value leaves reliable as it was.
            default:
                break;
        }
    }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        // While unreliable, readings from both sensors are dropped, accelerometer ones included.
        if (!reliable) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values are copied because the framework may reuse the event and its array.
            this.gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            this.geomagnetic = event.values.clone();
        }

        // A matrix needs one reading from each sensor, so nothing is computed until both have
        // arrived.
        if ((gravity == null) || (geomagnetic == null)) {
            return;
        }

        // compute rotation matrix, and from that the orientation information
        if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic)) {
            // remap the matrix to take the device screen orientation into
            // account
            final int rotation = this.display.getRotation();
            // The display rotation picks the axis swap; at ROTATION_90, for example, device Y
            // becomes the new X and minus X the new Y. For any other value, adjustedRotationMatrix
            // keeps whatever the previous event left in it.
            switch (rotation) {
                case Surface.ROTATION_0:
                    // if the device is in its 'natural' orientation
                    adjustedRotationMatrix = rotationMatrix.clone();
                    break;
                case Surface.ROTATION_90:
                    // if the device has been rotated 90 ⁰
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y,
                            SensorManager.AXIS_MINUS_X, adjustedRotationMatrix);
                    break;
                case Surface.ROTATION_180:
                    // if the device has been inverted
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X,
                            SensorManager.AXIS_MINUS_Y, adjustedRotationMatrix);
                    break;
                case Surface.ROTATION_270:
                    // if the device has been rotated 270 ⁰ ('landscape')
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y,
                            SensorManager.AXIS_X, adjustedRotationMatrix);
                    break;
                default:
                    break;
            }
            // store rotation matrix
            rotationMatrix = adjustedRotationMatrix.clone();

            // The screen-remapped matrix has already been copied back into rotationMatrix. The
            // axis with the largest absolute gravity component now decides the pose: z dominant
            // means flat (negative codes), y or x dominant means upright. For example, gravity
            // (0.5, 9.7, 1.0) has y dominant and positive, giving 0. If two components tie for
            // largest, the value stays -3.
            final float xa = Math.abs(gravity[0]);
            final float ya = Math.abs(gravity[1]);
            final float za = Math.abs(gravity[2]);

            int inclination = -3;
            if ((za > xa) && (za > ya)) {
                // portrait or reverse portrait
                inclination = (gravity[2] > 0) ? -1 : -2;

            } else if ((ya > xa) && (ya > za)) {
                inclination = (gravity[1] > 0) ? 0 : 2;
            } else if ((xa > ya) && (xa > za)) {
                inclination = (gravity[0] > 0) ? 3 : 1;
            }
            // Only upright poses get the X/Z remap, so azimuth is measured for a device held
            // upright; flat poses use the screen-remapped matrix as it is.
            if (inclination >= 0) {
                // remap using the inclination
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z,
                        adjustedRotationMatrix);
            }
            // compute orientation
            SensorManager.getOrientation(adjustedRotationMatrix, orientation);

            // getOrientation gives azimuth in radians in [-π, π], so degrees lie in [-180, 180].
            // Zero and negative values then get 360 added, making the stored range (0, 360]: -90
            // becomes 270 and 0 becomes 360.
            final float azimuth = (float) Math.toDegrees(orientation[0]);
            // convert from [-180,180] to [0,360]
            final float azimuthNorm = azimuth > 0 ? azimuth : azimuth + 360;
            // radians to degrees
            final float pitch = orientation[1] * 57.29578F;
            final float roll = orientation[2] * 57.29578F;

            // Pitch and roll are only logged. The stored sample uses System.currentTimeMillis(),
            // so timestamps passed to getAzimuthAt must be epoch milliseconds, and the list's
            // order follows event arrival.
            log.info("rotation: " + rotation + "\tinclination: " + inclination + "\t" + "azimuth = "
                    + (int) azimuthNorm + "\tpitch = " + (int) pitch + "\troll = " + (int) roll);
            // registers the sample
            samples.add(new SensorSample(azimuthNorm, System.currentTimeMillis()));
        }

    }

}
