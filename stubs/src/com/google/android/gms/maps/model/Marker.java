// Stand-in for the Maps library (not served as a jar): only the members this app calls, under the
// names it calls them. No map is drawn; markers, listeners and the camera are kept so the app runs.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker extends j {
	public Marker(GoogleMap map, String id, MarkerOptions options) {
		super(map, id, options);
	}
}
