/*
 * Builds each row of a list of MenuItem2 entries from layoutResId, with the item's icon and title.
 * When the item has a non-empty description, the single text line is hidden and separate title and
 * info views show the title and the description. The items list and the layout id come from
 * BaseListAdapter.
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

public class ActionItemAdapter extends BaseListAdapter {

	public ActionItemAdapter(Activity context, ArrayList<MenuItem2> items, int layoutResourceId) {
		super(context, items, layoutResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = activity.getLayoutInflater();
			// A fresh row is inflated for every position and convertView is never reused, so each
			// call starts from the layout's own default visibilities.
			View row = inflater.inflate(layoutResId, null, true);

			ImageView img =  (ImageView)row.findViewById(R.id.actionlist_item_img);
			img.setImageResource(((MenuItem2)items.get(position)).getIconRes());

			TextView text =  (TextView)row.findViewById(R.id.actionlist_item_text);
			text.setText(((MenuItem2)items.get(position)).getTitle());
			
			// with a description, show title and info instead of the single text line
			if(((MenuItem2)items.get(position)).getDescription()!=null && !((MenuItem2)items.get(position)).getDescription().equals("")){

				text.setVisibility(View.GONE);
				
				TextView title =  (TextView)row.findViewById(R.id.actionlist_item_title);
				title.setText(((MenuItem2)items.get(position)).getTitle());
				title.setVisibility(View.VISIBLE);

				TextView info =  (TextView)row.findViewById(R.id.actionlist_item_info);
				info.setText(((MenuItem2)items.get(position)).getDescription());
				info.setVisibility(View.VISIBLE);
			}
		return row;
	}
}
