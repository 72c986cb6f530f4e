// Stand-in for Google Maps' BitmapDescriptorFactory, which no registry here serves: only the member the app calls.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
