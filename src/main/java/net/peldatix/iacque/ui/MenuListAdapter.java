/*
 * Builds menu rows showing each item's title and icon resource. Unlike the cached adapters,
 * getView inflates a fresh row on every call and ignores convertView, and the constructor builds
 * nothing in advance.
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

public class MenuListAdapter extends BaseListAdapter
{
	public MenuListAdapter(Activity context, ArrayList items, int layoutResId)
	{
		super(context, items, layoutResId);
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{		
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(this.layoutResId, null, true);
		
		TextView text = (TextView) view.findViewById(R.id.menulist_item_text);
		ImageView img = (ImageView) view.findViewById(R.id.menulist_item_img);
		
		text.setText(((MenuItem2)items.get(position)).getTitle());
		img.setImageResource(((MenuItem2)items.get(position)).getIconRes());
		
		return view;
	}
}
