// Stand-in for the Maps library (not served as a jar): only the members this app calls. No map is
// drawn; markers, listeners and the camera are kept so the app runs.
package com.google.android.gms.maps.model;

public class LatLng {
	/** In degrees. */
	public final double latitude, longitude;

	/**
	 * No clamping or wrapping, unlike Maps.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
