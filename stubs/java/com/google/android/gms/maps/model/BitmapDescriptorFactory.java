// Stand-in for Google Maps' BitmapDescriptorFactory, which no registry here serves: only the members the app calls.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	public static final float HUE_VIOLET = 270.0F;

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
