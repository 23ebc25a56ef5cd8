package net.peldatix.iacque.ui;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * On each camera change, when a region is set, animates the map to a box around its coordinates.
 */
class MapCameraListener implements com.google.android.gms.maps.h {

	final ScreenNavigator presenter;
	private final com.google.android.gms.maps.model.j region;

	MapCameraListener(ScreenNavigator paramScreenNavigator,
			com.google.android.gms.maps.model.j region) {
		this.presenter = paramScreenNavigator;
		this.region = region;
	}

	@Override
	public void a(CameraPosition paramCameraPosition) {
		if (this.region != null)
			try {
				com.google.android.gms.maps.model.g localBuilder = new com.google.android.gms.maps.model.g();
				// Offsets of 0.1 degrees each way, e.g. 43.7, 10.4 gives latitudes 43.6 to 43.8
				// and longitudes 10.3 to 10.5.
				localBuilder.a(new com.google.android.gms.maps.model.LatLng(
						0.1D + this.region.b().b, this.region.b().c));
				localBuilder.a(new com.google.android.gms.maps.model.LatLng(
						-0.1D + this.region.b().b, this.region.b().c));
				localBuilder.a(new com.google.android.gms.maps.model.LatLng(
						this.region.b().b, 0.1D + this.region.b().c));
				localBuilder.a(new com.google.android.gms.maps.model.LatLng(
						this.region.b().b, -0.1D + this.region.b().c));
				LatLngBounds localLatLngBounds = localBuilder.a();
				this.presenter.googleMap.a(
						com.google.android.gms.maps.b.a(localLatLngBounds, 20), 1000, null);
				this.region.e();
			} catch (Exception localException) {
			}
		// Reached on every call, whether region is null or the block above threw.
		this.presenter.googleMap.a((com.google.android.gms.maps.h) null);
	}
}
