/*
 * The first time the map camera changes, animates the camera to a small box around the region
 * marker and opens its info window. It then unregisters itself, so this happens once per
 * registration.
 */
package net.peldatix.iacque.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

class MapCameraListener implements GoogleMap.OnCameraChangeListener {

	final ScreenNavigator presenter;
	private final Marker region;

	MapCameraListener(ScreenNavigator presenter, Marker region) {
		this.presenter = presenter;
		this.region = region;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		if (this.region != null)
			try {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				// The four points span ±0.1 degrees around the marker. For a marker at 45.0, 9.0,
				// the box runs from latitude 44.9 to 45.1 and longitude 8.9 to 9.1.
				builder.include(new LatLng(
						0.1D + this.region.getPosition().latitude, this.region.getPosition().longitude));
				builder.include(new LatLng(
						-0.1D + this.region.getPosition().latitude, this.region.getPosition().longitude));
				builder.include(new LatLng(
						this.region.getPosition().latitude, 0.1D + this.region.getPosition().longitude));
				builder.include(new LatLng(
						this.region.getPosition().latitude, -0.1D + this.region.getPosition().longitude));
				LatLngBounds bounds = builder.build();
				// Uses 20 px of padding and a 1000 ms animation, with no callback.
				this.presenter.googleMap.animateCamera(
						CameraUpdateFactory.newLatLngBounds(bounds, 20), 1000, null);
				this.region.showInfoWindow();
			} catch (Exception e) {
			}
		// Runs even when region is null or the animation threw, so the listener is removed in
		// every case.
		this.presenter.googleMap.setOnCameraChangeListener(null);
	}
}
