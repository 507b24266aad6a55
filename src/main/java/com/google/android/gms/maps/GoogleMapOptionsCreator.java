/*
 * Rebuilds a GoogleMapOptions from a Parcel laid out as tagged fields. createFromParcel gets the
 * end position from the object header, then reads one header int per field and dispatches on its
 * id to the matching SupportUtils reader. Fields that are absent keep their -1 or null defaults.
 * Unknown ids are skipped, the read position is checked against the end, and the collected values
 * go to the constructor in a fixed order.
 */
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.vividsolutions.jts.util.SupportUtils;

public final class GoogleMapOptionsCreator implements Parcelable.Creator {

	public GoogleMapOptionsCreator() {
	}

	@Override
	public final Object createFromParcel(final Parcel parcel) {
		// Reading stops at end, so only fields inside this object are consumed.
		final int end = SupportUtils.validateObjectHeader(parcel);
		byte byte0 = -1;
		byte byte1 = -1;
		int i = 0;
		CameraPosition cameraposition = null;
		byte byte2 = -1;
		byte byte3 = -1;
		byte byte4 = -1;
		byte byte5 = -1;
		byte byte6 = -1;
		byte byte7 = -1;
		byte byte8 = -1;
		byte byte9 = -1;
		byte byte10 = -1;
		Float float1 = null;
		Float float2 = null;
		LatLngBounds latlngbounds = null;
		byte byte11 = -1;
		Integer integer = null;
		String s = null;
		while (parcel.dataPosition() < end) {
			final int header = parcel.readInt();
			// The char cast keeps the low 16 bits of the header as the field id, while the full
			// header is still passed to each reader.
			switch ((char) header) {
			case 2:
				byte0 = SupportUtils.readByte(header, parcel);
				break;

			case 3:
				byte1 = SupportUtils.readByte(header, parcel);
				break;

			case 4:
				i = SupportUtils.readInt(header, parcel);
				break;

			case 5:
				cameraposition = (CameraPosition) SupportUtils.createParcelable(parcel, header, CameraPosition.CREATOR);
				break;

			case 6:
				byte2 = SupportUtils.readByte(header, parcel);
				break;

			case 7:
				byte3 = SupportUtils.readByte(header, parcel);
				break;

			case 8:
				byte4 = SupportUtils.readByte(header, parcel);
				break;

			case 9:
				byte5 = SupportUtils.readByte(header, parcel);
				break;

			case 10:
				byte6 = SupportUtils.readByte(header, parcel);
				break;

			case 11:
				byte7 = SupportUtils.readByte(header, parcel);
				break;

			case 12:
				byte8 = SupportUtils.readByte(header, parcel);
				break;

			case 14:
				byte9 = SupportUtils.readByte(header, parcel);
				break;

			case 15:
				byte10 = SupportUtils.readByte(header, parcel);
				break;

			case 16:
				float1 = SupportUtils.readFloatObject(header, parcel);
				break;

			case 17:
				float2 = SupportUtils.readFloatObject(header, parcel);
				break;

			case 18:
				latlngbounds = (LatLngBounds) SupportUtils.createParcelable(parcel, header, LatLngBounds.CREATOR);
				break;

			case 19:
				byte11 = SupportUtils.readByte(header, parcel);
				break;

			// Field 20 is read inline: a size of 0 leaves integer null, and any other size is
			// checked as an int before the value is read.
			case 20:
				final int size = SupportUtils.readSize(header, parcel);
				if (size == 0) {
					integer = null;
				} else {
					SupportUtils.checkIntSize(parcel, size);
					integer = Integer.valueOf(parcel.readInt());
				}
				break;

			case 21:
				s = SupportUtils.createString(header, parcel);
				break;

			// Ids not listed above, such as 1 and 13, are skipped using their header rather than
			// being read into any field.
			default:
				SupportUtils.skipUnknownField(header, parcel);
				break;
			}
		}
		SupportUtils.ensureAtEnd(end, parcel);
		return new GoogleMapOptions(byte0, byte1, i, cameraposition, byte2, byte3, byte4, byte5, byte6, byte7,
				byte8, byte9, byte10, float1, float2, latlngbounds, byte11, integer, s);
	}

	@Override
	public final Object[] newArray(final int i) {
		// Only sizes a typed array; its slots stay null.
		return new GoogleMapOptions[i];
	}
}
