// Stand-in for the Maps library (not served as a jar): only the members this app calls, under the
// names it calls them. No map is drawn; markers, listeners and the camera are kept so the app runs.
package com.google.android.gms.maps.model;

public class LatLngBounds {
	public final LatLng southwest, northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng center() {
		return new LatLng((southwest.b + northeast.b) / 2, (southwest.c + northeast.c) / 2);
	}
}
