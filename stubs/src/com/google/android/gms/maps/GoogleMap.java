// Stand-in for the Maps library (not served as a jar): only the members this app calls, under the
// names it calls them. No map is drawn; markers, listeners and the camera are kept so the app runs.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public final List<Marker> markers = new ArrayList<Marker>();
	public CameraPosition camera = new CameraPosition(null, 0);
	public g infoWindowAdapter;
	public h cameraListener;
	public boolean myLocation;
	public View infoWindow;
	private final UiSettings uiSettings = new UiSettings();

	/** Switches of the map's own controls; nothing is drawn, so they are only kept. */
	public static class UiSettings {
		public boolean zoom, compass, location, gestures;
		public void a(boolean on) { zoom = on; }
		public void b(boolean on) { compass = on; }
		public void c(boolean on) { location = on; }
		public void d(boolean on) { gestures = on; }
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Shows the device's own location on the map. */
	public void a(boolean enabled) {
		myLocation = enabled;
	}

	public void a(g adapter) {
		infoWindowAdapter = adapter;
	}

	/** Removes every marker. */
	public void b() {
		markers.clear();
		infoWindow = null;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, "m" + markers.size(), options);
		markers.add(marker);
		return marker;
	}

	/** Moves the camera at once. */
	public void a(CameraUpdate update) {
		camera = update.applyTo(camera);
		reportCamera(cameraListener);
	}

	/** Animates the camera; without a renderer it ends at once. */
	public void b(CameraUpdate update) {
		a(update);
	}

	public void a(CameraUpdate update, int durationMs, Runnable onFinish) {
		a(update);
		if (onFinish != null) onFinish.run();
	}

	/** The listener hears of the camera after the next frame, as the map reports it once drawn. */
	public void a(h listener) {
		cameraListener = listener;
		reportCamera(listener);
	}

	private void reportCamera(final h listener) {
		if (listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (cameraListener == listener) listener.a(camera);
			}
		});
	}
}
