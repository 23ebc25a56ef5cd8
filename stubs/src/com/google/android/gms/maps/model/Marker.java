// Stand-in for the Maps library (not served as a jar): only the members this app calls. No map is
// drawn; markers, listeners and the camera are kept so the app runs.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
	private final GoogleMap map;
	private final String id;
	private final MarkerOptions options;
	private boolean infoWindowShown;

	public Marker(GoogleMap map, String id, MarkerOptions options) {
		this.map = map;
		this.id = id;
		this.options = options;
	}

	public String getId() { return id; }
	public LatLng getPosition() { return options.position; }
	public String getTitle() { return options.title; }
	public String getSnippet() { return options.snippet; }

	/** Shows the info window that the map's adapter builds for this marker. */
	public void showInfoWindow() {
		View window = null;
		if (map.infoWindowAdapter != null) {
			window = map.infoWindowAdapter.getInfoWindow(this);
			if (window == null) window = map.infoWindowAdapter.getInfoContents(this);
		}
		// The view is only stored, not drawn; an earlier marker keeps reporting its window shown,
		// unlike Maps.
		map.infoWindow = window;
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		if (infoWindowShown) map.infoWindow = null;
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() { return infoWindowShown; }
}
