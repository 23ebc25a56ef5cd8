/*
 * Builds contract rows, reading each item as a ServiceContract for its data and as a MenuItem2 for
 * its icon resource. The constructor inflates and caches every row in position order, so getView
 * afterwards returns the stored view. A row shows a status swatch, the customer code and prog, the
 * use id, the address, the open and close dates and the meter location. It also shows a ">" marker
 * for contracts that open a screen.
 */
package net.peldatix.iacque.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.peldatix.iacque.R;
import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.ServiceContract;

public class ConsumerListAdapter extends BaseListAdapter
{
	public ConsumerListAdapter(Activity context, ArrayList items, int layoutResId)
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
	
			ServiceContract contract = (ServiceContract)items.get(position);
	
			ImageView icon = (ImageView) view.findViewById(R.id.consumerlist_item_img);
			icon.setImageResource(((MenuItem2)items.get(position)).getIconRes());
	
			TextView icon_status = (TextView) view.findViewById(R.id.consumerlist_item_img_status);
			// The swatch stays hidden unless the contract is loaded; when loaded with a status id
			// it is yellow, turned green for id "2" and red for id "5", compared ignoring case.
			icon_status.setVisibility(View.GONE);
			if(contract.isLoaded()) icon_status.setVisibility(View.VISIBLE);
			if(contract.getStatus() != null && contract.getStatus().getId() != null && contract.isLoaded())
			{
				icon_status.setBackgroundColor(Color.parseColor(("#FFFF00")));
				
				if(contract.getStatus().getId().equalsIgnoreCase("2")) icon_status.setBackgroundColor(Color.parseColor(("#00FF00")));
				if(contract.getStatus().getId().equalsIgnoreCase("5")) icon_status.setBackgroundColor(Color.parseColor(("#FF0000")));
			}

			
			TextView identifier = (TextView) view.findViewById(R.id.consumerlist_item_identifier);
			// Joined with a dash, so code 123 and prog 4 give "123-4".
			identifier.setText(contract.getCustomerCode() + "-" + contract.getProg());
	
			TextView status = (TextView) view.findViewById(R.id.consumerlist_item_status);
			if(contract.getStatus() != null) status.setText(contract.getStatus().getText());
			status.setText("");

            TextView use = (TextView) view.findViewById(R.id.consumerlist_item_use);
            use.setText(contract.getUse().getId());

			TextView address = (TextView) view.findViewById(R.id.consumerlist_item_address);
			// The address is written only when a street is present, as street, comma, city, space
			// and zip code.
			if(contract.getAddress() != null && contract.getAddress().getStreet() != null)
			{
				address.setText(contract.getAddress().getStreet() + ", " + contract.getAddress().getCity() + " " + contract.getAddress().getZipCode());
			}
			
			TextView dates = (TextView) view.findViewById(R.id.consumerlist_item_date);
			// With an end date, start S and end E give "Apertura/Chiusura: S/E"; a null or empty
			// end date keeps "Apertura: S".
			dates.setText("Apertura: " + contract.getStartDate());
			if(contract.getEndDate() != null && contract.getEndDate().equals("") == false) dates.setText("Apertura/Chiusura: " + contract.getStartDate() + "/" + contract.getEndDate());
			
			TextView water_meter = (TextView) view.findViewById(R.id.consumerlist_item_water_meter);
			if(contract.getWaterMeter().getStreet() != null) water_meter.setText("Contatore: " + contract.getWaterMeter().getCity() + " " + contract.getWaterMeter().getStreet());
	
			TextView next_link = (TextView) view.findViewById(R.id.consumerlist_item_next_link);
			next_link.setText("");
			// The ">" appears only for contracts with a screen, the same test the click listeners
			// apply before navigating.
			if(contract.getScreen() != null) next_link.setText(">");
			
            cacheView(position, view);
		}		
		
		return view;
	}
}
