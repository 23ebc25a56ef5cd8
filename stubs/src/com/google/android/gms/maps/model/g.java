// Stand-in for the Maps library (not served as a jar): only the members this app calls, under the
// names it calls them. No map is drawn; markers, listeners and the camera are kept so the app runs.
package com.google.android.gms.maps.model;

/** Grows a box of latitudes and longitudes around the points it is given. */
public class g {
	private double south = Double.NaN, north, west, east;

	public g a(LatLng point) {
		if (Double.isNaN(south)) {
			south = north = point.b;
			west = east = point.c;
		}
		south = Math.min(south, point.b);
		north = Math.max(north, point.b);
		west = Math.min(west, point.c);
		east = Math.max(east, point.c);
		return this;
	}

	public LatLngBounds a() {
		return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
	}
}
