// Stand-in for the Maps library (not served as a jar): only the members this app calls. No map is
// drawn; markers, listeners and the camera are kept so the app runs.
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
	/**
	 * Target starts null; the library's camera starts at latitude and longitude 0,0.
	 */
	public CameraPosition camera = new CameraPosition(null, 0);
	public InfoWindowAdapter infoWindowAdapter;
	public OnCameraChangeListener cameraListener;
	public boolean myLocation;
	public View infoWindow;
	private final UiSettings uiSettings = new UiSettings();

	/**
	 * Builds a marker's info window: getInfoWindow gives the whole window, or null to let
	 * getInfoContents give its contents.
	 */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	/** Hears of each change of the camera. */
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	/** Hears when an animation of the camera ends. */
	public interface CancelableCallback {
		void onFinish();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocation = enabled;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
		infoWindow = null;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, "m" + markers.size(), options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
		reportCamera(cameraListener);
	}

	/** Without a renderer an animation ends at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		// Called before this returns; the library calls onFinish later, when the animation ends.
		if (callback != null) callback.onFinish();
	}

	/** The listener hears of the camera after the next frame, as the map reports it once drawn. */
	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
		reportCamera(listener);
	}

	private void reportCamera(final OnCameraChangeListener listener) {
		if (listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (cameraListener == listener) listener.onCameraChange(camera);
			}
		});
	}
}
