// Stand-in for the Maps library (not served as a jar): only the members this app calls. No map is
// drawn; markers, listeners and the camera are kept so the app runs.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}
