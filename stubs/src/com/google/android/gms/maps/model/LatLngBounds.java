// Stand-in for the Maps library (not served as a jar): only the members this app calls. No map is
// drawn; markers, listeners and the camera are kept so the app runs.
package com.google.android.gms.maps.model;

public class LatLngBounds {
	public final LatLng southwest, northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
	}

	/** Grows a box of latitudes and longitudes around the points it is given. */
	public static class Builder {
		private double south = Double.NaN, north, west, east;

		public Builder include(LatLng point) {
			if (Double.isNaN(south)) {
				south = north = point.latitude;
				west = east = point.longitude;
			}
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			// With no points included this returns NaN and zero corners; Maps throws.
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
