/*
 * Builds invoice rows, reading each item as an Invoice for its fields and as a MenuItem2 for its
 * icon resource. The constructor builds every row in position order and caches it, so getView
 * afterwards returns the cached view. Each row shows issue date, amount, billing period, due date,
 * number, amount paid and a download label.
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
import net.peldatix.iacque.model.Invoice;
import net.peldatix.iacque.model.MenuItem2;

public class InvoiceListAdapter extends BaseListAdapter
{
	public InvoiceListAdapter(Activity context, ArrayList items, int layoutResId)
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
	
			Invoice invoice = (Invoice)items.get(position);
	
			ImageView icon = (ImageView) view.findViewById(R.id.invoicelist_item_img);
			icon.setImageResource(((MenuItem2)items.get(position)).getIconRes());
	
			TextView issueDate = (TextView)view.findViewById(R.id.invoicelist_item_issue_date);
			issueDate.setText(invoice.getIssueDate());

			TextView totalAmount = (TextView)view.findViewById(R.id.invoicelist_item_total_amount);
			// Values get fixed prefixes, so a total of 12.50 shows "Importo: 12.50 EUR".
			totalAmount.setText("Importo: " + invoice.getTotalAmount() + " EUR");
			
			TextView billingPeriod = (TextView)view.findViewById(R.id.invoicelist_item_billing_period);
			billingPeriod.setText(invoice.getBillingPeriod().getShortDescription());

			TextView dueDate = (TextView)view.findViewById(R.id.invoicelist_item_due_date);
			dueDate.setText("Scadenza: " + invoice.getDueDate());
			
			TextView invoiceNumber = (TextView)view.findViewById(R.id.invoicelist_item_invoice_number);
			invoiceNumber.setText("Fattura: " + invoice.getInvoiceNumber());
	
			TextView totalPaid = (TextView)view.findViewById(R.id.invoicelist_item_total_paid);
			String totalPaidText = "";
			totalPaidText += "Imp. pagato: " + invoice.getTotalPaid();
			// The payment date is appended only when non-null and non-empty, giving "Imp. pagato:
			// 12.50 il D"; otherwise only the amount shows.
			if(invoice.getPaymentDate() != null && invoice.getPaymentDate().equals("") == false) totalPaidText += " il " + invoice.getPaymentDate();
			totalPaid.setText(totalPaidText);
	
			TextView downloadLink = (TextView)view.findViewById(R.id.invoicelist_item_download_link);
			// The download label is set only when the downloadable flag equals "true" in any case;
			// otherwise it keeps the layout's text.
			if(invoice.getDownloadable().equalsIgnoreCase("true")) downloadLink.setText("pdf >");
		
            cacheView(position, view);
		}		
		
		return view;
	}
}
