// Stand-in for the Maps library (not served as a jar): only the members this app calls, under the
// names it calls them. No map is drawn; markers, listeners and the camera are kept so the app runs.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.j;

/** Builds a marker's info window: b gives the whole window, or null to let a give its contents. */
public interface g {
	View a(j marker);
	View b(j marker);
}
