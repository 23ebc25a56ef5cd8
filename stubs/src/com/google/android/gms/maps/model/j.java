// Stand-in for the Maps library (not served as a jar): only the members this app calls, under the
// names it calls them. No map is drawn; markers, listeners and the camera are kept so the app runs.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

/** A marker on the map. */
public class j {
	private final GoogleMap map;
	private final String id;
	private final MarkerOptions options;
	private boolean infoWindowShown;

	j(GoogleMap map, String id, MarkerOptions options) {
		this.map = map;
		this.id = id;
		this.options = options;
	}

	public String a() { return id; }
	public LatLng b() { return options.position; }
	public String c() { return options.title; }
	public String d() { return options.snippet; }

	/** Shows the info window that the map's adapter builds for this marker. */
	public void e() {
		View window = null;
		if (map.infoWindowAdapter != null) {
			window = map.infoWindowAdapter.b(this);
			if (window == null) window = map.infoWindowAdapter.a(this);
		}
		map.infoWindow = window;
		infoWindowShown = true;
	}

	/** Hides the info window. */
	public void f() {
		if (infoWindowShown) map.infoWindow = null;
		infoWindowShown = false;
	}

	public boolean g() { return infoWindowShown; }
}
