/*
 * Builds blog rows from MenuItem2 items. The constructor inflates and caches every row, so later
 * getView calls return the stored view and ignore convertView and parent. Each row shows the
 * formatted date, the label as creator, the title, a trimmed body text and an optional rounded
 * icon. It also holds a link that opens the category URL through LinkClickListener.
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
import net.peldatix.iacque.Utils;
import net.peldatix.iacque.model.MenuItem2;

public class BlogListAdapter extends BaseListAdapter
{
	public BlogListAdapter(Activity context, ArrayList items, int layoutResId)
	{
		super(context, items, layoutResId);		

		// Building positions 0 to size-1 in order keeps cache indexes aligned with positions,
		// since cacheView appends past the end.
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

			TextView date = (TextView)view.findViewById(R.id.bloglist_item_date);
			TextView creator = (TextView)view.findViewById(R.id.bloglist_item_creator);
			TextView title = (TextView)view.findViewById(R.id.bloglist_item_title);
			TextView description = (TextView)view.findViewById(R.id.bloglist_item_description);
			ImageView image = (ImageView)view.findViewById(R.id.bloglist_item_img);

			date.setText(Utils.formatDate(((MenuItem2)items.get(position)).getDate()));
			creator.setText(((MenuItem2)items.get(position)).getLabel());
			title.setText(((MenuItem2)items.get(position)).getTitle());
			
			// The body comes from the item's code with the title and link label removed; an
			// exception in the trimming, such as on an empty string, keeps the text as far as it
			// got.
			String desc = ((MenuItem2)items.get(position)).getCode();
			try
			{
				desc = desc.replace(((MenuItem2)items.get(position)).getTitle(), "");
				desc = desc.replace("Leggi tutto [+]", "");
				// Two passes collapse blank lines: three newlines become two after the first pass
				// and one after the second.
				desc = desc.replaceAll("\n\n", "\n");
				desc = desc.replaceAll("\n\n", "\n");

				if(desc.substring(0,1).equals("\n"))
					desc = desc.replaceFirst("\n", "");

				if(desc.substring(desc.length()-1, desc.length()).equals("\n"))
					desc = desc.substring(0, desc.length()-1);

				// A trailing newline plus "Dettagli" is nine characters, so "Text\nDettagli"
				// becomes "Text".
				if(desc.substring(desc.length()-9, desc.length()).equals("\nDettagli"))
					desc = desc.substring(0, desc.length()-9);
			}
			catch(Exception e){}
			
			description.setText(desc);

			// Rows with no icon hide the image.
			if(((MenuItem2)items.get(position)).getIcon() == null) image.setVisibility(View.GONE);
			else
			{
                try
                {
                    image.setImageBitmap(Utils.roundCorners(((MenuItem2)items.get(position)).getIcon(), 10.0F));
                }
                catch(Exception e){}
			}
			
			String link = ((MenuItem2)items.get(position)).getCategory();
			// The link label and its listener are set only for a non-empty category, which holds
			// the URL.
			if(link != null && !link.equals(""))
			{
				TextView link_more = (TextView)view.findViewById(R.id.bloglist_item_link);
				link_more.setText("Leggi tutto [+]");
				link_more.setOnClickListener(new LinkClickListener(this, link));
			}

			cacheView(position, view);
		}		
		
		return view;
	}
	
}
