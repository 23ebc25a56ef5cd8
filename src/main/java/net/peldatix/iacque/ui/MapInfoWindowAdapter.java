/*
 * Supplies the content of Google Maps info windows. Since getInfoWindow returns null, the map
 * calls getInfoContents for the inner view and draws it inside its default frame. A single view
 * inflated in the constructor is reused for every marker, so each call rewrites its title, snippet
 * and badge. The badge image is taken from the navigation item matched to the marker.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import net.peldatix.iacque.MainActivity;
import net.peldatix.iacque.R;
import net.peldatix.iacque.Utils;
import net.peldatix.iacque.model.MenuItem2;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
{
    MainActivity activity;
    private View infoView;

    public MapInfoWindowAdapter(MainActivity activity)
    {
        this.activity = activity;

        // Inflated once with no parent; every marker's contents reuse this one view.
        infoView = activity.getLayoutInflater().inflate(R.layout.map_info_window, null);
    }

    /**
     * Always returns null. The marker calls run only for a non-null marker whose info window is
     * shown.
     */
    @Override
    public View getInfoWindow(Marker marker)
    {
        if(marker != null && marker.isInfoWindowShown())
        {
            marker.hideInfoWindow();
            marker.showInfoWindow();
        }

        return(null);
    }

    @Override
    public View getInfoContents(Marker marker)
    {
        MenuItem2 item = activity.getNavigation().getCurrentItem();
        // A null marker leaves result null, so no contents view is returned.
        View result = null;
        MenuItem2 item_match = null;

        if(marker != null)
        {
            // The match is searched among the siblings of the current navigation item, using
            // Utils.findBySubtitle with the marker's id.
            if(item != null && item.getParent() != null && item.getParent().getChildren() != null && item.getParent().getChildren().size() > 0) item_match = Utils.findBySubtitle(item.getParent().getChildren(), marker.getId());

            if(item_match != null)
            {
                ImageView badge = (ImageView)infoView.findViewById(R.id.map_info_window_badge);

				// A matched item without an icon hides the badge; with one, the badge is shown
				// with the icon rounded at radius 10, and a failure while rounding leaves the
				// image unchanged.
				if(item_match.getIcon() == null) badge.setVisibility(View.GONE);
				else
				{
                    badge.setVisibility(View.VISIBLE);
                    try
                    {
                        badge.setImageBitmap(Utils.roundCorners(item_match.getIcon(), 10.0F));
                    }
                    catch(Exception e){}
				}
            }

            String title = marker.getTitle();

            TextView titleUi = (TextView)infoView.findViewById(R.id.map_info_window_title);
            // A null title or snippet is written as empty text so the reused view does not keep
            // the previous marker's text.
            if(title != null)
            {
                titleUi.setText(title);
            }
            else
            {
                titleUi.setText("");
            }

            String snippet = marker.getSnippet();
            TextView snippetUi = (TextView)infoView.findViewById(R.id.map_info_window_snippet);
            if(snippet != null)
            {
                snippetUi.setText(snippet);
            }
            else
            {
                snippetUi.setText("");
            }

            result = infoView;
        }

        return(result);
    }
}
