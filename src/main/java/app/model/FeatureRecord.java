/*
 * Plain holder for a record's code, name, owning camera parameters and date.
 */
package app.model;

import app.camera.CameraParams;

import java.util.Date;

public final class FeatureRecord {
    public String code;
    public String name;
    public CameraParams owner;
    public Date date;

}
