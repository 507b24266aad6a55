// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMapOptions (play-services-maps is
// not on the class path), written from the first commit's GoogleMapOptionsCreator, which reads it from
// a parcel: the values, in the creator's order, under the field ids it reads. The stand-in map reads
// none of them. writeToParcel writes what the creator reads.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class GoogleMapOptions implements Parcelable {

    private final byte byte0;
    private final byte byte1;
    private final int int0;
    private final CameraPosition camera;
    private final byte byte2;
    private final byte byte3;
    private final byte byte4;
    private final byte byte5;
    private final byte byte6;
    private final byte byte7;
    private final byte byte8;
    private final byte byte9;
    private final byte byte10;
    private final Float float1;
    private final Float float2;
    private final LatLngBounds bounds;
    private final byte byte11;
    private final Integer integer;
    private final String string;

    /**
     * In this stub the only constructor takes every value at once, and there are no setters or
     * getters; the public class is built with a no-argument constructor and chained setters such
     * as mapType and camera.
     */
    public GoogleMapOptions(byte byte0, byte byte1, int int0, CameraPosition camera, byte byte2, byte byte3,
            byte byte4, byte byte5, byte byte6, byte byte7, byte byte8, byte byte9, byte byte10, Float float1,
            Float float2, LatLngBounds bounds, byte byte11, Integer integer, String string) {
        this.byte0 = byte0;
        this.byte1 = byte1;
        this.int0 = int0;
        this.camera = camera;
        this.byte2 = byte2;
        this.byte3 = byte3;
        this.byte4 = byte4;
        this.byte5 = byte5;
        this.byte6 = byte6;
        this.byte7 = byte7;
        this.byte8 = byte8;
        this.byte9 = byte9;
        this.byte10 = byte10;
        this.float1 = float1;
        this.float2 = float2;
        this.bounds = bounds;
        this.byte11 = byte11;
        this.integer = integer;
        this.string = string;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeByte(out, 2, byte0);
        SafeParcelWriter.writeByte(out, 3, byte1);
        SafeParcelWriter.writeInt(out, 4, int0);
        SafeParcelWriter.writeParcelable(out, 5, camera, flags, false);
        SafeParcelWriter.writeByte(out, 6, byte2);
        SafeParcelWriter.writeByte(out, 7, byte3);
        SafeParcelWriter.writeByte(out, 8, byte4);
        SafeParcelWriter.writeByte(out, 9, byte5);
        SafeParcelWriter.writeByte(out, 10, byte6);
        SafeParcelWriter.writeByte(out, 11, byte7);
        SafeParcelWriter.writeByte(out, 12, byte8);
        SafeParcelWriter.writeByte(out, 14, byte9);
        SafeParcelWriter.writeByte(out, 15, byte10);
        SafeParcelWriter.writeFloatObject(out, 16, float1, false);
        SafeParcelWriter.writeFloatObject(out, 17, float2, false);
        SafeParcelWriter.writeParcelable(out, 18, bounds, flags, false);
        SafeParcelWriter.writeByte(out, 19, byte11);
        SafeParcelWriter.writeIntegerObject(out, 20, integer, false);
        SafeParcelWriter.writeString(out, 21, string, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
