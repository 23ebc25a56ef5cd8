// Stand-in for the Maps library (not served as a jar): only the members this app calls, under the
// names it calls them. No map is drawn; markers, listeners and the camera are kept so the app runs.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class b {
	/** Centres the camera on the bounds; the padding only matters to a drawn map. */
	public static CameraUpdate a(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds.center(), -1);
	}
}
