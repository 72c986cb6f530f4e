// Stand-in for Google Maps' BitmapDescriptor, which no registry here serves: a marker icon, here just its hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
