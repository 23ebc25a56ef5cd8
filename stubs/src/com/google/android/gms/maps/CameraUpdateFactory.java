// Stand-in for the Maps library (not served as a jar): only the members this app calls, under the
// names it calls them. No map is drawn; markers, listeners and the camera are kept so the app runs.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {
	public static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate(target, -1);
	}

	/** Zooms to the given level. */
	public static CameraUpdate a(float zoom) {
		return new CameraUpdate(null, zoom);
	}
}
