/*
 * Opens a stored URL in an outside viewer. With no network it shows a long toast through the
 * adapter's activity and stops; otherwise it starts an ACTION_VIEW intent for the URL.
 */
package net.peldatix.iacque.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import net.peldatix.iacque.R;
import net.peldatix.iacque.Utils;

class LinkClickListener implements View.OnClickListener
{
	final BlogListAdapter adapter;
	private final String url;

	LinkClickListener(BlogListAdapter adapter, String url)
	{
		this.adapter = adapter;
		this.url = url;
	}

	@Override
	public void onClick(View view) 
	{
		if(Utils.isNetworkAvailable(adapter.activity) == false) 
		{
			Toast.makeText(adapter.activity, R.string.message_stop_no_connected, Toast.LENGTH_LONG).show();
			return;
		}

    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    adapter.activity.startActivity(intent);
	}
}
