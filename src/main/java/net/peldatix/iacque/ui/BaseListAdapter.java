/*
 * Holds the activity, item list and row layout shared by the list adapters, plus a per-position
 * cache of built row views that subclasses read with getCachedView and fill with cacheView.
 */
package net.peldatix.iacque.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class BaseListAdapter extends ArrayAdapter
{
	Activity activity;
	ArrayList items;
	int layoutResId;
	ArrayList views;
	
	public BaseListAdapter(Activity context, ArrayList items, int layoutResId)
	{
		super(context, layoutResId, items);

        this.activity = context;
        this.items = items;
        this.layoutResId = layoutResId;

        views = new ArrayList();
	}

	protected View getCachedView(int position)
	{
		if(position < views.size() && views.get(position) != null)  return (View)views.get(position);

        return null;
	}

	protected void cacheView(int position, View view)
	{
		// Past the end the view is appended, not placed at its position, so rows must be cached in
		// ascending order with no gaps for list index and position to agree.
		if(position >= views.size())
		{
			views.add(view);
		}
		else
		{
			views.set(position, view);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return parent;
	}
}
