// Stand-in for the Maps library (not served as a jar): only the members this app calls. No map is
// drawn; markers, listeners and the camera are kept so the app runs.
package com.google.android.gms.maps;

/** Switches of the map's own controls; nothing is drawn, so they are only kept. */
public class UiSettings {
	public boolean zoom, compass, location, gestures;
	public void setZoomControlsEnabled(boolean on) { zoom = on; }
	public void setCompassEnabled(boolean on) { compass = on; }
	public void setMyLocationButtonEnabled(boolean on) { location = on; }
	public void setAllGesturesEnabled(boolean on) { gestures = on; }
}
