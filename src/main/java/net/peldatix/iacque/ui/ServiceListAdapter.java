/*
 * Builds service rows, each with an optional group header above the item's icon, title, name and
 * description. A fresh row is inflated on every call with no caching, so each visibility setting
 * here starts from the layout defaults.
 */
package net.peldatix.iacque.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.peldatix.iacque.R;
import net.peldatix.iacque.model.MenuItem2;

public class ServiceListAdapter extends BaseListAdapter
{
	public ServiceListAdapter(Activity context, ArrayList items, int layoutResId)
	{
		super(context, items, layoutResId);
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{		
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(this.layoutResId, null, true);
		
		LinearLayout group = (LinearLayout) view.findViewById(R.id.servicelist_group);
		TextView group_title = (TextView) view.findViewById(R.id.servicelist_group_title);
		group_title.setText(((MenuItem2)items.get(position)).getFooter());
		// The header shows only when the footer text is non-empty; a null footer becomes empty
		// text in the TextView and so also hides it.
		if(group_title.getText().toString().equalsIgnoreCase(""))
		{
			group.setVisibility(View.GONE);
		}
		else
		{
			group.setVisibility(View.VISIBLE);
		}
		
		ImageView icon = (ImageView) view.findViewById(R.id.servicelist_item_img);
		icon.setImageResource(((MenuItem2)items.get(position)).getIconRes());
		
		TextView title_view = (TextView) view.findViewById(R.id.servicelist_item_title);
		title_view.setText(((MenuItem2)items.get(position)).getTitle());
		
		// An empty title hides its field; no branch restores visibility because the row is newly
		// inflated each time.
		if(title_view.getText().toString().equalsIgnoreCase(""))
		{
			title_view.setVisibility(View.GONE);
		}

		TextView subtitle_view = (TextView) view.findViewById(R.id.servicelist_item_subtitle);
		subtitle_view.setText(((MenuItem2)items.get(position)).getName());

		// The info field shows the item's description.
		TextView description_view = (TextView) view.findViewById(R.id.servicelist_item_info);
		description_view.setText(((MenuItem2)items.get(position)).getDescription());
		
		return view;
	}
}
