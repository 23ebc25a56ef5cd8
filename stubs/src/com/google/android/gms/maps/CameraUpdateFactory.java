// Stand-in for the Maps library (not served as a jar): only the members this app calls. No map is
// drawn; markers, listeners and the camera are kept so the app runs.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate(target, -1);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom);
	}

	/** Centres the camera on the bounds; the padding only matters to a drawn map. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		// The library also zooms to fit the bounds; here zoom stays.
		return new CameraUpdate(bounds.getCenter(), -1);
	}
}
