/*
 * Builds map place rows from MenuItem2 items. The constructor builds and caches every row in
 * position order, so later getView calls return the stored view. The item's title, name, code and
 * url fill the title, subtitle, description and distance fields in that order.
 */
package net.peldatix.iacque.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.peldatix.iacque.R;
import net.peldatix.iacque.model.MenuItem2;

public class MapListAdapter extends BaseListAdapter
{
	public MapListAdapter(Activity context, ArrayList items, int layoutResId)
	{
		super(context, items, layoutResId);		
		
		for(int i=0; i < items.size(); i++) 
		{
			getView(i, null, null);
		}		
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{		
		View view = getCachedView(position);
		
		if(view == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate(layoutResId, null, true);

			MenuItem2 item = (MenuItem2)items.get(position);

			ImageView icon = (ImageView) view.findViewById(R.id.maplist_item_img);
			// A null icon hides the image view; otherwise the bitmap is shown as is, without the
			// rounding used elsewhere.
			if(item.getIcon() == null)
			{
				icon.setVisibility(View.GONE);
			}
			else
			{
                icon.setImageBitmap(item.getIcon());
			}

			TextView title = (TextView)view.findViewById(R.id.maplist_item_title);
			title.setText(item.getTitle());

			TextView subtitle = (TextView)view.findViewById(R.id.maplist_item_subtitle);
			subtitle.setText(item.getName());

			TextView shortDescription = (TextView)view.findViewById(R.id.maplist_item_shortdescription);
			String shortDescriptionText = item.getShortDescription();
			// A null short description hides its field instead of leaving empty space with blank
			// text.
			if(shortDescriptionText != null)
			{
				shortDescription.setText(shortDescriptionText);
			}
			else
			{
				shortDescription.setVisibility(View.GONE);
			}

			TextView description = (TextView)view.findViewById(R.id.maplist_item_description);
			description.setText(item.getCode());

			TextView distance = (TextView)view.findViewById(R.id.maplist_item_distance);
			distance.setText(item.getUrl());

            cacheView(position, view);
		}		

		return view;
	}
}
