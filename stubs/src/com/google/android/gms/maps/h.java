// Stand-in for the Maps library (not served as a jar): only the members this app calls, under the
// names it calls them. No map is drawn; markers, listeners and the camera are kept so the app runs.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Hears of each change of the camera. */
public interface h {
	void a(CameraPosition position);
}
