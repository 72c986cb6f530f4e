package com.telnotor.zapvox.example;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class getlocationlanglat {
	Context context;

	public getlocationlanglat(Context context) {
		this.context = context;
	}

	// That provider's last known location, or null when it has none
	public Location getLocation(String provider) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.getLastKnownLocation(provider);
	}
}
