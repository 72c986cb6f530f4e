// Stand-in for Google Play services' ConnectionResult, which no registry here serves: only the member the app uses.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
