// Stand-in for the Maps library (not served as a jar): only the members this app calls. No map is
// drawn; markers, listeners and the camera are kept so the app runs.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/** A null target keeps the camera where it is, a negative zoom keeps its zoom. */
	CameraPosition applyTo(CameraPosition from) {
		// Unlike the library, zoom is not clamped to the map's range.
		return new CameraPosition(target != null ? target : from.target, zoom >= 0 ? zoom : from.zoom);
	}
}
